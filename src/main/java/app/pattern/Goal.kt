package app.pattern

/** A compiled piece of a pattern, matched by the engine against one node. */
internal sealed interface Goal {
    /** Kind id the node must have; null for an ellipsis, which takes any kind. */
    fun kind(): Int?

    /** Whether the goal may go unmatched; a spread before it leaves one node out of its run for it. */
    fun isOptional(): Boolean = false
}

/** A pattern leaf: its kind, whether it is named, and its source text. */
internal class Leaf(private val kindId: Int, private val named: Boolean, private val text: String) : Goal {
    override fun kind(): Int = kindId

    // an unnamed leaf is a token such as `,`
    override fun isOptional(): Boolean = !named
    fun isNamed(): Boolean = named
    fun text(): String = text
}

/** An inner pattern node: its kind and the goals of its children in order. */
internal class ChildrenPattern(private val kindId: Int, private val children: List<Goal>) : Goal {
    override fun kind(): Int = kindId
    fun children(): List<Goal> = children
}

/**
 * A metavariable: arity 1 takes one named node, arity 2 one node, named or not, and arity 3 a run
 * of nodes. A null name matches without capturing.
 */
internal class Ellipsis(private val name: String?, private val arity: Int) : Goal {
    override fun kind(): Int? = null
    fun isSpread(): Boolean = arity == 3
    fun arity(): Int = arity
    fun bindName(): String? = name
}
