package app.pattern

/**
 * Compares two subtrees for structural equivalence as seen by metavariables.
 *
 * Two nodes match when their named skeletons have the same kinds, the same arity, and the same
 * shape all the way down; where either side has no named children, only their text is compared.
 * The walk is iterative.
 */
object TreeComparator {

    /**
     * Pairs are taken from a stack, so no call-stack depth is needed. The first mismatch returns
     * false right away.
     */
    fun equivalent(left: AstNode, right: AstNode, doc: Document): Boolean {
        val pending = ArrayDeque<Pair<AstNode, AstNode>>()
        pending.addLast(left to right)
        while (pending.isNotEmpty()) {
            val (lhs, rhs) = pending.removeLast()
            // The same node compared with itself needs no walk.
            if (lhs === rhs) continue
            val lhsIsSkeleton = lhs.children.any { it.isNamed() }
            val rhsIsSkeleton = rhs.children.any { it.isNamed() }
            if (!lhsIsSkeleton || !rhsIsSkeleton) {
                // Anonymous or leaf content counts only as text.
                if (doc.textOf(lhs) != doc.textOf(rhs)) return false
                continue
            }
            // Children are paired by position, so the total child counts must agree.
            if (lhs.kindId != rhs.kindId || lhs.children.size != rhs.children.size) return false
            for (idx in lhs.children.indices) pending.addLast(lhs.children[idx] to rhs.children[idx])
        }
        return true
    }
}
