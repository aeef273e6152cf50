/*
 * Gives, for each relation, a lazy sequence of candidate nodes around a given node; the two
 * sibling relations share one helper and differ only in direction.
 */
package com.altatix.astgrep

import app.pattern.AstNode

/** Directional relations from a node to the neighbouring nodes that are its candidates. */
internal enum class Relation {
    INSIDE {
        override fun candidates(node: AstNode): Sequence<AstNode> = node.ancestors()
    },
    HAS {
        override fun candidates(node: AstNode): Sequence<AstNode> = node.subtree().drop(1)
    },
    PRECEDES {
        override fun candidates(node: AstNode): Sequence<AstNode> = siblings(node, forward = true)
    },
    FOLLOWS {
        override fun candidates(node: AstNode): Sequence<AstNode> = siblings(node, forward = false)
    };

    abstract fun candidates(node: AstNode): Sequence<AstNode>

    /**
     * Siblings come nearest first: with five children and the node at index 2, forward yields
     * indices 3 then 4, and backward yields 1 then 0.
     */
    protected fun siblings(node: AstNode, forward: Boolean): Sequence<AstNode> {
        // A node without a parent has no siblings, so it gets an empty sequence.
        val parent = node.parent() ?: return emptySequence()
        val siblings = parent.children
        val pivot = siblings.indexOf(node)
        val range = if (forward) (pivot + 1) until siblings.size else (pivot - 1) downTo 0
        return range.asSequence().map { siblings[it] }
    }
}
