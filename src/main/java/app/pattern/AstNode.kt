package app.pattern

import org.treesitter.TSNode

/**
 * A node of a parsed syntax tree. The whole tree is built once at parse, each node with its
 * parent and its children in order: named and anonymous, extra and missing ones included.
 */
class AstNode internal constructor(node: TSNode, private val parent: AstNode?) {
    /** Kind name, such as `call_expression`. */
    val type: String = node.type

    /** The grammar's symbol for the kind; ERROR nodes carry 65535. */
    val kindId: Int = node.symbol

    val isMissing: Boolean = node.isMissing

    /** UTF-8 byte offsets into the parsed text. */
    val startByte: Int = node.startByte
    val endByte: Int = node.endByte

    private val named: Boolean = node.isNamed
    private val extra: Boolean = node.isExtra
    private val childList = ArrayList<AstNode>()

    val children: List<AstNode> get() = childList

    init {
        parent?.childList?.add(this)
    }

    fun isNamed(): Boolean = named
    fun isExtra(): Boolean = extra
    fun parent(): AstNode? = parent

    /** Enclosing nodes, the parent first and the root last. */
    fun ancestors(): Sequence<AstNode> = generateSequence(parent) { it.parent }

    /** This node, then its descendants in document order. */
    fun subtree(): Sequence<AstNode> = sequence {
        val pending = ArrayDeque(listOf(this@AstNode))
        while (pending.isNotEmpty()) {
            val node = pending.removeLast()
            yield(node)
            for (i in node.childList.indices.reversed()) pending.addLast(node.childList[i])
        }
    }

    /** The descendants in document order, without this node. */
    fun descendants(): Sequence<AstNode> = subtree().drop(1)
}
