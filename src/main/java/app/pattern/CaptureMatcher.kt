package app.pattern

import com.altatix.astgrep.Bindings

/**
 * Requires [base] to match, then — with the base's bindings extended — targets of known
 * metavariables are tested against their own sub-matchers. Captures whose target is absent are
 * skipped; a present target failing its sub-matcher fails the whole match.
 */
internal class CaptureMatcher(
    private val base: Matcher,
    private val captures: Map<String, Matcher>,
) : Matcher() {
    /**
     * Sub-matchers run against the captured node, not against node. Captures run in map order,
     * each seeing the bindings added before it. Multi captures are never checked.
     */
    override fun match(doc: Document, node: AstNode, bindings: Bindings): Bindings? {
        var current = base.match(doc, node, bindings) ?: return null
        for ((name, sub) in captures) {
            val target = current.single[name] ?: continue
            current = sub.match(doc, target, current) ?: return null
        }
        return current
    }
}
