/*
 * Checks compiled patterns against parsed JavaScript documents. One test compiles a pattern inside
 * a context and finds its `field_definition` part either under a chosen node or at one given node.
 * The other runs each `Strictness` over pattern and source pairs and records only whether
 * `findAll` yields anything.
 */
package app.pattern

import com.altatix.astgrep.Strictness
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class AstPatternTest {
    @Test
    fun `a pattern with a context is found under a node and at a node`() {
        val document = Document("javascript", "class A { x = 1; y = 2 }\nclass B { z = 1 }")
        val pattern = AstPattern.compile("javascript", "class A { \$F = 1 }", context = "field_definition")
        val (classA, classB) = document.root.children
        // Searching under class B still finds `z = 1`, because only the `field_definition` part of
        // the pattern is matched and the surrounding `class A` is only context.
        assertEquals(listOf("z"), document.findAll(pattern, classB).map { it.captureText("F") }.toList())
        val (x, y) = classA.descendants().filter { it.type == "field_definition" }.toList()
        assertEquals("x", document.matchAt(x, pattern)?.captureText("F"))
        // `y = 2` fails because the literal `1` in the pattern must match.
        assertNull(document.matchAt(y, pattern))
    }

    @Test
    fun `each strictness answers as it describes`() {
        // pattern and source, then the answers of CST, SMART, AST, RELAXED, SIGNATURE and TEMPLATE
        val cases = listOf(
            Triple("f(a, b)", "f(a, /* c */ b)", "-+-+++"),
            Triple("f(a, b)", "f(x, y)", "----+-"),
            Triple("f(a, b)", "f(a, b,)", "-+++++"),
            Triple("f(a, b,)", "f(a, b)", "--+++-"),
            Triple("let x = 1", "let x = 1;", "-++++-"),
        )
        for ((pattern, source, expected) in cases) {
            val document = Document("javascript", source)
            // One character per strictness in `values()` order, so "----+-" means only the fifth
            // answers yes for `f(a, b)` against `f(x, y)`.
            val answers = Strictness.values().joinToString("") { strictness ->
                val matcher = AstPattern.compile("javascript", pattern, strictness)
                if (document.findAll(matcher).any()) "+" else "-"
            }
            assertEquals(expected, answers, "$pattern against $source")
        }
    }
}
