package app.pattern

import com.altatix.astgrep.Bindings

/** Rule composition: succeeds exactly when [inner] fails, committing no bindings. */
internal class NegationMatcher(private val inner: Matcher) : Matcher() {
    /**
     * Captures made inside inner are always discarded, even when inner fails.
     */
    override fun match(doc: Document, node: AstNode, bindings: Bindings): Bindings? =
        if (inner.match(doc, node, bindings) == null) bindings else null
}
