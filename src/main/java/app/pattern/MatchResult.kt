package app.pattern

import com.altatix.astgrep.Bindings

/** A successful match of a [Matcher] against the tree of [document]. */
class MatchResult internal constructor(
    private val document: Document,
    /** The node the pattern matched against. */
    val node: AstNode,
    private val bindings: Bindings,
    /** The matcher that produced this match. */
    private val pattern: Matcher,
) {
    /** Metavariable captures bound to a single node. */
    val singleBindings: Map<String, AstNode> get() = bindings.single

    /** Metavariable captures bound to runs of sibling nodes. */
    val multiBindings: Map<String, List<AstNode>> get() = bindings.multi

    /** Source text of the named single capture, or null if it is unbound. */
    fun captureText(name: String): String? = singleBindings[name]?.let { document.textOf(it) }

    /**
     * Source text spanning the named run capture, from its first node to its last, or null if it
     * is unbound.
     */
    fun captureSpanText(name: String): String? = multiBindings[name]?.let { nodes ->
        if (nodes.isEmpty()) "" else document.cursor.textBetween(nodes.first().startByte, nodes.last().endByte)
    }
}
