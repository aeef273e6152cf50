package app.pattern

/** A parsed source text: the root of its syntax tree and the UTF-8 bytes its offsets point into. */
internal class ParseTree(val root: AstNode, val bytes: ByteArray) {
    private val cursor = TreeCursor(bytes)

    fun root(): AstNode = root

    /** Source text of [node]. */
    fun text(node: AstNode): String = cursor.textBetween(node.startByte, node.endByte)
    fun textOf(node: AstNode): String = text(node)

    /** Whether the tree holds an ERROR or a missing node. */
    fun hasErrors(): Boolean = root.subtree().any { it.type == "ERROR" || it.isMissing }

    /** What a [TreeCursor] over this tree reads from. */
    fun cursorSource(): ByteArray = bytes
}
