package app.pattern

import com.altatix.astgrep.Bindings

/** Rule composition: succeeds only when every sub-matcher matches, threading bindings between them. */
internal class ConjunctionMatcher(private val patterns: List<Matcher>) : Matcher() {
    /**
     * Later matchers see earlier captures, so their order matters. An empty list returns the
     * incoming bindings unchanged.
     */
    override fun match(doc: Document, node: AstNode, bindings: Bindings): Bindings? {
        var current = bindings
        for (pattern in patterns) current = pattern.match(doc, node, current) ?: return null
        return current
    }
}
