/*
 * Composes `Matcher` values over one JavaScript text that holds three calls inside a function and
 * one call at top level. Results are listed in document order. Kind, text, predicate and capture
 * constraints are combined with `allOf`, `anyOf` and `not`. The relations `inside`, `has`,
 * `precedes` and `follows` are then tested, with captures taken from the related node.
 */
package app.pattern

import app.pattern.Matcher.Companion.allOf
import app.pattern.Matcher.Companion.anyOf
import app.pattern.Matcher.Companion.follows
import app.pattern.Matcher.Companion.has
import app.pattern.Matcher.Companion.inside
import app.pattern.Matcher.Companion.ofKind
import app.pattern.Matcher.Companion.precedes
import app.pattern.Matcher.Companion.predicate
import app.pattern.Matcher.Companion.textMatches
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MatcherTest {
    private val document = Document("javascript", "function f() { a(1); b(x); c(); }\nd(2)")

    private fun found(matcher: Matcher) = document.findAll(matcher).map { document.textOf(it.node) }.toList()

    @Test
    fun `matchers compose`() {
        val calls = ofKind("call_expression")
        assertEquals(listOf("a(1)", "b(x)", "c()", "d(2)"), found(calls))
        // No results are expected for the punctuation kind `(` even though the text holds such
        // tokens.
        assertEquals(emptyList<String>(), found(ofKind("(")))
        assertEquals(listOf("a(1)", "c()"), found(allOf(calls, textMatches(Regex("^[ac]")))))
        assertEquals(listOf("b(x)", "d(2)"), found(allOf(calls, textMatches(Regex("^[ac]")).not())))
        assertEquals(listOf("a(1)", "d(2)"), found(allOf(calls, anyOf(textMatches(Regex("^a")), textMatches(Regex("^d"))))))
        assertEquals(listOf("c()"), found(allOf(calls, predicate { doc, n -> doc.textOf(n).endsWith("()") })))
        val withNumber = AstPattern.compile("javascript", "\$F(\$A)").withCaptures(mapOf("A" to ofKind("number")))
        // Constraining capture `A` to a `number` drops `b(x)`; `c()` has no argument for `$A`.
        assertEquals(listOf("a(1)", "d(2)"), found(withNumber))
    }

    @Test
    fun `relations look at ancestors, descendants and the nearest siblings first`() {
        val calls = ofKind("call_expression")
        // `d(2)` has no enclosing `function_declaration`.
        assertEquals(listOf("a(1)", "b(x)", "c()"), found(allOf(calls, inside(ofKind("function_declaration")))))
        assertEquals(listOf("b(x)"), found(allOf(calls, has(ofKind("identifier").and("x")))))
        val statement = AstPattern.compile("javascript", "\$X(\$\$\$);")
        val captured = { matcher: Matcher -> document.findAll(matcher).map { it.captureText("X") }.toList() }
        // `X` comes from the nearest following statement: `a(1);` gives "b" and `b(x);` gives "c".
        // `c();` has no following statement in its block, and `d(2)` lacks a `;`.
        assertEquals(listOf("b", "c"), captured(allOf(ofKind("expression_statement"), precedes(statement))))
        assertEquals(listOf("a", "b"), captured(allOf(ofKind("expression_statement"), follows(statement))))
    }

    /**
     * The anchors make the match exact; the text is not regex-escaped.
     */
    private fun Matcher.and(text: String) = allOf(this, textMatches(Regex("^$text$")))
}
