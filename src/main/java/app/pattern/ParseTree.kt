package app.pattern

/** A parsed source text: the root of its syntax tree and the UTF-8 bytes its offsets point into. */
internal class ParseTree(val root: AstNode, val bytes: ByteArray) {
    private val cursor = TreeCursor(bytes)

    /** Source text of [node]. */
    fun textOf(node: AstNode): String = cursor.textBetween(node.startByte, node.endByte)

    /** Whether the tree holds an ERROR or a missing node. */
    fun hasErrors(): Boolean = root.subtree().any { it.type == "ERROR" || it.isMissing }
}
