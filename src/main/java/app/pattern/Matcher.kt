package app.pattern

import com.altatix.astgrep.Bindings
import com.altatix.astgrep.Relation

/**
 * A typed pattern predicate over tree nodes. It produces the same [MatchResult] as a textual
 * pattern.
 */
sealed class Matcher {

    /** Whether [node] satisfies this pattern, given what enclosing matchers already bound. */
    abstract fun match(doc: Document, node: AstNode, bindings: Bindings): Bindings?

    /** A matcher satisfied exactly when this one is not. */
    fun not(): Matcher = NegationMatcher(this)

    /** A matcher requiring this one plus sub-matches against captured subtrees. */
    fun withCaptures(captures: Map<String, Matcher>): Matcher = CaptureMatcher(this, captures)

    /**
     * ofKind accepts only named nodes, so an anonymous token of that kind never matches.
     * textMatches succeeds on any substring hit, and a whole-text test needs anchors in the regex.
     * The relation factories test the candidates of the matching Relation: ancestors, descendants,
     * later siblings or earlier siblings. allOf and anyOf keep the argument order, which decides
     * how bindings are threaded and which alternative wins.
     */
    companion object {

        /** Matches a named node of the given [kind]. */
        fun ofKind(kind: String): Matcher = predicate { doc, n ->
            n.isNamed() && n.type == kind
        }

        /** Matches nodes whose text contains a match of [regex]. */
        fun textMatches(regex: Regex): Matcher = predicate { doc, n ->
            regex.containsMatchIn(doc.textOf(n))
        }

        /** Matches whatever the supplied [p] accepts. */
        fun predicate(p: (Document, AstNode) -> Boolean): Matcher = PredicateMatcher(p)

        /** Matches when all [matchers] match. */
        fun allOf(vararg matchers: Matcher): Matcher = ConjunctionMatcher(matchers.toList())

        /** Matches when any of [matchers] matches. */
        fun anyOf(vararg matchers: Matcher): Matcher = DisjunctionMatcher(matchers.toList())

        /** Matches a node with an ancestor that matches [matcher]. */
        fun inside(matcher: Matcher): Matcher = RelationMatcher(Relation.INSIDE, matcher)

        /** Matches a node with a descendant that matches [matcher]. */
        fun has(matcher: Matcher): Matcher = RelationMatcher(Relation.HAS, matcher)

        /** Matches a node with a right sibling that matches [matcher]. */
        fun precedes(matcher: Matcher): Matcher = RelationMatcher(Relation.PRECEDES, matcher)

        /** Matches a node with a left sibling that matches [matcher]. */
        fun follows(matcher: Matcher): Matcher = RelationMatcher(Relation.FOLLOWS, matcher)

    }
}
