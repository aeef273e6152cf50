package com.altatix.astgrep

import app.pattern.AstNode
import app.pattern.Document
import app.pattern.TreeComparator

/**
 * Immutable record of what each metavariable captured during one match attempt.
 *
 * Single captures must be tree-equivalent on rebind; multi captures compare their named nodes
 * pairwise and must have the same number of them.
 */
data class Bindings(
    val single: Map<String, AstNode> = emptyMap(),
    val multi: Map<String, List<AstNode>> = emptyMap(),
    val end: Int? = null,
) {
    /**
     * A rebind of an existing name must be tree-equivalent to the earlier node, or null is
     * returned. When it matches, the newer node replaces the stored one.
     */
    fun bind(name: String, node: AstNode, doc: Document): Bindings? {
        val previous = single[name]
        if (previous != null && !TreeComparator.equivalent(previous, node, doc)) return null
        return copy(single = single + (name to node))
    }

    /**
     * Only named nodes are compared, pairwise and in order. For example, a previous run [a, ",",
     * b] matches [a2, b2] when a~a2 and b~b2.
     */
    fun bindMany(name: String, nodes: List<AstNode>, doc: Document): Bindings? {
        multi[name]?.let { previous ->
            val left = previous.asSequence().filter { it.isNamed() }.iterator()
            val right = nodes.asSequence().filter { it.isNamed() }.iterator()
            while (left.hasNext() && right.hasNext()) {
                if (!TreeComparator.equivalent(left.next(), right.next(), doc)) return null
            }
            // Leftover named nodes on either side mean the runs differ in length, so the rebind
            // fails.
            if (left.hasNext() || right.hasNext()) return null
        }
        return copy(multi = multi + (name to nodes.toList()))
    }

    /**
     * Only end changes. Captures carry over as they are.
     */
    fun endingAt(end: Int): Bindings = copy(end = end)
}
