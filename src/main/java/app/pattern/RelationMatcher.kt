package app.pattern

import com.altatix.astgrep.Bindings
import com.altatix.astgrep.Relation

// returns the first bindings the inner matcher yields for a node related to the given one
internal class RelationMatcher(
    private val relation: Relation,
    private val inner: Matcher,
) : Matcher() {
    /**
     * Candidates are tried in order, each starting from the same incoming bindings; the result is
     * null when there are no candidates or none match.
     */
    override fun match(document: Document, node: AstNode, bindings: Bindings): Bindings? =
        relation.candidates(node).firstNotNullOfOrNull { inner.match(document, it, bindings) }
}
