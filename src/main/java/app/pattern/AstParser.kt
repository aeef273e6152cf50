package app.pattern

import org.treesitter.TSLanguage
import org.treesitter.TSParser
import org.treesitter.TreeSitterJava
import org.treesitter.TreeSitterJavascript
import org.treesitter.TreeSitterPython

/** Parses a source text with the tree-sitter grammar of its language. */
internal object AstParser {
    private val grammars: Map<String, () -> TSLanguage> = mapOf(
        "javascript" to ::TreeSitterJavascript,
        "python" to ::TreeSitterPython,
        "java" to ::TreeSitterJava,
    )

    fun parse(language: String, source: String): ParseTree {
        val grammar = requireNotNull(grammars[language]) { "Unknown language '$language'" }
        val parser = TSParser()
        parser.setLanguage(grammar())
        val tsRoot = parser.parseString(null, source).rootNode
        val root = AstNode(tsRoot, null)
        // The tree is copied from a stack of pending nodes, so deep trees do not exhaust the call
        // stack; each node's children are created in order and join their parent as they are.
        val pending = ArrayDeque(listOf(tsRoot to root))
        while (pending.isNotEmpty()) {
            val (tsNode, node) = pending.removeLast()
            for (i in 0 until tsNode.childCount) {
                val tsChild = tsNode.getChild(i)
                pending.addLast(tsChild to AstNode(tsChild, node))
            }
        }
        return ParseTree(root, source.toByteArray(Charsets.UTF_8))
    }
}
