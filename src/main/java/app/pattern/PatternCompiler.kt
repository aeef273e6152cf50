package app.pattern

import com.altatix.astgrep.PatternEngine
import com.altatix.astgrep.Strictness

object PatternCompiler {
    fun buildPattern(language: String, source: String, strictness: Strictness, context: String?): AstPattern {
        // The prefix used to prepare the source is the same one the builder later looks for, so
        // both must come from this one call.
        val prefix = PatternUtil.metaVariablePrefix(language)
        val parse = AstParser.parse(language, PatternUtil.prepareSource(source, prefix))

        // with a context the named node of that kind is the pattern, otherwise the tree is
        // unwrapped down to its single innermost node
        val node = if (context != null) {
            requireNotNull(parse.root.descendants().firstOrNull { it.isNamed() && it.type == context }) {
                "No '$context' node in pattern context"
            }
        } else {
            require(hasSingleChild(parse.root)) { "Expected a single pattern node in '$source'" }
            // This follows the single-child chain from the root and stops at the first node with
            // more children, so that deepest node becomes the pattern.
            generateSequence(parse.root) { singleChildOrNull(it) }.last()
        }

        val builder = PatternBuilder(parse, prefix)
        val goal = builder.convert(node)
        if (goal is Ellipsis && goal.isSpread()) { // a standalone multi-node ellipsis can't match one node
            throw IllegalArgumentException("A standalone ellipsis cannot match a single node")
        }

        return AstPattern(
            language,
            strictness,
            builder.getMetaVariables().toSet(),
            node.type == "ERROR",
            builder.getAnchor(),
            PatternEngine(goal, strictness, node.kindId.takeIf { context != null }),
            source,
            context,
        )
    }

    // true when the node has exactly one child, ignoring a trailing missing or empty-typed one
    private fun hasSingleChild(node: AstNode): Boolean = when (node.children.size) {
        1 -> true
        // A missing or empty-typed second child counts as absent, so a root with one real child
        // and such a trailing node still passes.
        2 -> (node.children[1].isMissing || node.children[1].type.isEmpty())
        else -> false
    }

    private fun singleChildOrNull(node: AstNode): AstNode? =
        if (hasSingleChild(node)) node.children.first() else null

    // converts the pattern subtree into a Goal via a DeepRecursiveFunction: meta-variables
    // become their own goals, leaves become Leaf goals and inner nodes are built from their
    // converted children. the anchor is the text of the longest leaf seen
    private class PatternBuilder(private val tree: ParseTree, private val prefix: String) {
        /**
         * Comparing only the first UTF-8 byte is a quick pre-check; the full meta-variable parse
         * happens later.
         */
        private val firstByte: Byte = prefix.toByteArray(Charsets.UTF_8).first()
        private val metaVariables = mutableSetOf<String>()
        private var anchor = ""
        private var anchorLength = 0

        fun getMetaVariables(): Set<String> = metaVariables
        fun getAnchor(): String = anchor

        /**
         * DeepRecursiveFunction keeps deeply nested patterns from overflowing the call stack.
         */
        private val converter: DeepRecursiveFunction<AstNode, Goal> = DeepRecursiveFunction { node ->
            // only nodes starting with the prefix's first byte can be meta-variables
            val ellipsis = if (tree.bytes.getOrNull(node.startByte) == firstByte) {
                PatternUtil.parseMetaVariable(tree.textOf(node), prefix)
            } else {
                null
            }
            if (ellipsis != null) {
                // An ellipsis with a null name is used as a goal but is never recorded as a
                // meta-variable.
                ellipsis.bindName()?.let { metaVariables.add(it) }
                ellipsis
            } else if (node.children.isEmpty()) {
                describeNode(node)
            } else {
                ChildrenPattern(
                    node.kindId,
                    node.children.filterNot { it.isMissing }.map { callRecursive(it) },
                )
            }
        }

        fun convert(node: AstNode): Goal = converter(node)

        // builds a leaf goal and keeps its text as the anchor when it is the longest leaf so far
        private fun describeNode(node: AstNode): Leaf {
            val sourceText = tree.textOf(node)

            // The strict comparison keeps the first of equally long leaves: with leaves of 3, 5
            // and 5 bytes, the first 5-byte leaf stays the anchor.
            if (node.endByte - node.startByte > anchorLength) {
                anchor = sourceText
                anchorLength = node.endByte - node.startByte
            }

            return Leaf(node.kindId, node.isNamed(), sourceText)
        }
    }

}
