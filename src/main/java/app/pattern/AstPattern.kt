package app.pattern

import com.altatix.astgrep.Bindings
import com.altatix.astgrep.PatternEngine
import com.altatix.astgrep.Strictness

// lifts the engine's single-pattern matching to a Matcher for documents of one language
class AstPattern internal constructor(
    private val language: String,
    private val strictness: Strictness,
    private val metaVariables: Set<String>,
    private val errorPattern: Boolean,
    private val anchorText: String,
    private val engine: PatternEngine,
    private val source: String,
    private val context: String?,
) : Matcher() {
    override fun match(document: Document, node: AstNode, bindings: Bindings): Bindings? {
        // A document in another language throws IllegalArgumentException here, so the engine only
        // ever sees documents of the pattern's language.
        require(document.language == language) { "Pattern and document languages differ" }
        // A null result means no match; the incoming bindings are passed to the engine as they
        // are.
        return engine.match(document, node, bindings)
    }

    companion object {
        // compiles a pattern source, optionally picking the node of the given kind out of its parse
        fun compile(
            language: String,
            source: String,
            strictness: Strictness = Strictness.SMART,
            context: String? = null,
        ): AstPattern = PatternCompiler.buildPattern(language, source, strictness, context)
    }
}
