package app.pattern

import com.altatix.astgrep.Bindings

/**
 * A parsed source text prepared for repeated use: exposes the syntax tree and runs pattern
 * matching. Carries the language it was parsed with.
 */
class Document(val language: String, private val source: String) {
    /**
     * The source is parsed once, at construction. Every query reuses this tree.
     */
    private val tree: ParseTree = AstParser.parse(language, source)

    /** A cursor over this document's syntax tree. */
    val cursor: TreeCursor = TreeCursor(tree.bytes)

    /** Root of the syntax tree. */
    val root: AstNode get() = tree.root

    /** Whether the parse tree has errors. */
    val hasErrors: Boolean get() = tree.hasErrors()

    /** Source text of [node]. */
    fun textOf(node: AstNode): String = tree.textOf(node)

    /** All matches of [pattern] in the subtree of [node]. */
    fun findAll(pattern: Matcher, node: AstNode = root): Sequence<MatchResult> =
        requireOwned(node).subtree().mapNotNull { matchNode(it, pattern) }

    /** All matches of the textual [pattern]. Compiled on each call. */
    fun search(pattern: String): Sequence<MatchResult> = findAll(AstPattern.compile(language, pattern))

    /** The match of [pattern] at exactly [node], or null. */
    fun matchAt(node: AstNode, pattern: Matcher): MatchResult? = matchNode(requireOwned(node), pattern)

    /**
     * A node from another document fails with IllegalArgumentException. Without this check, its
     * offsets would be read against this document's text.
     */
    private fun requireOwned(node: AstNode): AstNode {
        require(node === root || node.ancestors().lastOrNull() === root) { "Node belongs to another document" }
        return node
    }

    /**
     * Each node starts from empty bindings, so captures from one candidate never carry over to
     * another. findAll tries every node in the subtree lazily.
     */
    private fun matchNode(node: AstNode, pattern: Matcher): MatchResult? =
        pattern.match(this, node, Bindings())?.let { bindings -> MatchResult(this, node, bindings, pattern) }
}
