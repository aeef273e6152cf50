package app.pattern

import com.altatix.astgrep.Bindings

/** Rule composition: succeeds when any sub-matcher matches, taking the first success. */
internal class DisjunctionMatcher(private val alternatives: List<Matcher>) : Matcher() {
    /**
     * Every alternative starts from the same incoming bindings, so captures of a failed
     * alternative never leak. An empty list never matches.
     */
    override fun match(doc: Document, node: AstNode, bindings: Bindings): Bindings? {
        for (alternative in alternatives) {
            alternative.match(doc, node, bindings)?.let { return it }
        }
        return null
    }
}
