package app.pattern

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DocumentTest {
    @Test
    fun `parses each language`() {
        for ((language, source, rootType) in listOf(
            Triple("javascript", "let x = 1;", "program"),
            Triple("python", "x = 1", "module"),
            Triple("java", "class A {}", "program"),
        )) {
            val document = Document(language, source)
            assertEquals(rootType, document.root.type)
            assertFalse(document.hasErrors)
            assertEquals(source, document.textOf(document.root))
        }
        val broken = Document("javascript", "let x = ;")
        assertTrue(broken.hasErrors)
        assertEquals("x", broken.textOf(broken.root.subtree().first { it.type == "identifier" }))
    }

    @Test
    fun `textual search captures nodes and runs`() {
        val document = Document("javascript", "foo(a); foo(1, 2); foo()")
        assertEquals(listOf("a"), document.search("foo(\$A)").map { it.captureText("A") }.toList())
        assertEquals(listOf("a", "1, 2", ""), document.search("foo(\$\$\$ARGS)").map { it.captureSpanText("ARGS") }.toList())
        val anonymous = document.search("foo(\$_, \$_)").single()
        assertEquals("foo(1, 2)", document.textOf(anonymous.node))
        assertTrue(anonymous.singleBindings.isEmpty())

        val python = Document("python", "def f():\n    return 1\n")
        assertEquals("f", python.search("def \$F():\n    \$\$\$BODY").single().captureText("F"))
    }

    @Test
    fun `a reused metavariable matches only an equal subtree`() {
        val document = Document("javascript", "bar(f(x), f( x )); bar(x, y); h([1, 2], [1,2]); h([1, 2], [1, 2, 3])")
        fun found(pattern: String) = document.search(pattern).map { document.textOf(it.node) }.toList()
        assertEquals(listOf("bar(f(x), f( x ))"), found("bar(\$A, \$A)"))
        assertEquals(listOf("h([1, 2], [1,2])"), found("h([\$\$\$A], [\$\$\$A])"))
    }

    @Test
    fun `a run leaves out the separator before a final argument and may be empty at the end`() {
        val calls = Document("javascript", "log(s, é, 3)")
        assertEquals("s, é", calls.search("log(\$\$\$A, 3)").single().captureSpanText("A"))

        val functions = Document("python", "def one():\n    a()\n\ndef two():\n    a()\n    b()\n")
        val found = functions.search("def \$F():\n    \$A\n    \$\$\$REST")
        assertEquals(listOf("one", "two"), found.map { it.captureText("F") }.toList())
        assertEquals("b()", found.last().captureSpanText("REST"))
    }

    @Test
    fun `bad input fails with IllegalArgumentException`() {
        fun fails(message: String, block: () -> Unit) =
            assertEquals(message, assertThrows<IllegalArgumentException>(block).message)
        val document = Document("javascript", "foo(1)")
        val pattern = AstPattern.compile("javascript", "foo(1)")
        fails("Unknown language 'ruby'") { Document("ruby", "foo(1)") }
        fails("Pattern and document languages differ") { document.findAll(AstPattern.compile("python", "foo(1)")).toList() }
        fails("Node belongs to another document") { document.matchAt(Document("javascript", "foo(1)").root, pattern) }
        fails("Expected a single pattern node in 'a; b'") { AstPattern.compile("javascript", "a; b") }
        fails("Expected a single pattern node in ''") { AstPattern.compile("javascript", "") }
        fails("A standalone ellipsis cannot match a single node") { AstPattern.compile("javascript", "\$\$\$") }
        fails("No 'field_definition' node in pattern context") {
            AstPattern.compile("javascript", "foo(1)", context = "field_definition")
        }
    }
}
