package example

import app.pattern.AstPattern
import app.pattern.Document
import app.pattern.Matcher

// The README's example: a textual search and one composed Matcher over a small JavaScript text.
fun main() {
    val document = Document("javascript", "log(user, 1); log(admin); warn(user)")

    for (match in document.search("log(\$A, \$\$\$REST)")) {
        println("${document.textOf(match.node)}: A = ${match.captureText("A")}, REST = ${match.captureSpanText("REST")}")
    }

    val userCall = Matcher.allOf(
        AstPattern.compile("javascript", "\$F(\$ARG)"),
        Matcher.ofKind("call_expression").withCaptures(mapOf("ARG" to Matcher.textMatches(Regex("^user$")))),
    )
    for (match in document.findAll(userCall)) {
        println("${document.textOf(match.node)}: F = ${match.captureText("F")}")
    }
}
