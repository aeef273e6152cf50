package app.pattern

/** Reads a document's text between offsets in the unit of [AstNode.startByte], UTF-8 bytes. */
class TreeCursor internal constructor(private val source: ByteArray) {
    fun textBetween(start: Int, end: Int): String = String(source, start, end - start, Charsets.UTF_8)
}
