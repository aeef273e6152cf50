package app.pattern

/** Metavariable syntax: the prefix a language's patterns use, and what a prefixed text means. */
internal object PatternUtil {
    private val NAME = Regex("[A-Z_][A-Z0-9_]*")

    // `$` is an identifier character in javascript and java; python takes `µ` in identifiers
    fun metaVariablePrefix(language: String): String = if (language == "python") "µ" else "$"

    fun prepareSource(source: String, prefix: String): String = source.replace("$", prefix)

    /**
     * `$NAME` is one named node, `$$NAME` one node, named or not, and `$$$NAME` or a bare `$$$`
     * a run; `$_` matches without capturing. Any other text is not a metavariable.
     */
    fun parseMetaVariable(text: String, prefix: String): Ellipsis? {
        val arity = (3 downTo 1).firstOrNull { text.startsWith(prefix.repeat(it)) } ?: return null
        val name = text.substring(prefix.length * arity)
        return when {
            name == "_" || (name.isEmpty() && arity == 3) -> Ellipsis(null, arity)
            NAME.matches(name) -> Ellipsis(name, arity)
            else -> null
        }
    }
}
