package app.pattern

import com.altatix.astgrep.Bindings

// a matcher from a predicate: passes the bindings on when predicate(document, node) holds
class PredicateMatcher(private val predicate: (Document, AstNode) -> Boolean) : Matcher() {
    /**
     * The bindings pass through unchanged, because a predicate cannot add any.
     */
    override fun match(document: Document, node: AstNode, bindings: Bindings): Bindings? =
        if (predicate(document, node)) bindings else null
}
