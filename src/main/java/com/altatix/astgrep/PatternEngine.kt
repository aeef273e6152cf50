/*
 * Matches a pattern goal tree against a syntax node under a chosen strictness and returns the
 * resulting bindings, or null on failure. match applies the selector kind and the goal's own kind
 * as prefilters, then runs one recursive function that dispatches on goal type: leaves go to
 * matchLeaf, ellipses are decided inline, and child patterns go to matchSequence. matchSequence
 * walks goal and node lists side by side and calls back into that function through callRecursive.
 * Each step returns a MatchOutcome telling the walker to advance the goal, the node, both, or
 * stop. Bindings are passed forward as values, and in end mode success records an end byte.
 */
package com.altatix.astgrep

import app.pattern.AstNode
import app.pattern.ChildrenPattern
import app.pattern.Document
import app.pattern.Ellipsis
import app.pattern.Goal
import app.pattern.Leaf
import app.pattern.MatchOutcome

/**
 * Structural matching core. Goals are matched against nodes through a single
 * [DeepRecursiveFunction], so deep trees do not exhaust the call stack.
 */
internal class PatternEngine(
    private val goal: Goal,
    private val strictness: Strictness,
    private val selectorKindId: Int?,
) {
    /**
     * Null when the goal has no kind, is the wildcard, or strictness is TEMPLATE, so any node kind
     * passes the prefilter; TEMPLATE needs this because matchLeaf accepts equal text regardless of
     * kind.
     */
    private val kindFilter = goal.kind()?.takeIf { kind ->
        kind != KIND_WILDCARD && strictness != Strictness.TEMPLATE
    }

    fun match(document: Document, node: AstNode, bindings: Bindings, endMode: Boolean = false): Bindings? {
        if (selectorKindId != null && selectorKindId != node.kindId) return null
        if (kindFilter != null && kindFilter != node.kindId) return null
        val outcome = DeepRecursiveFunction<Trial, MatchOutcome> { trial ->
            val goal = trial.goal
            val node = trial.node
            val env = trial.env
            when (goal) {
                is Leaf -> matchLeaf(goal, node, document, env, endMode)
                is Ellipsis -> when {
                    // Extra nodes are skipped, except that under SMART the root goal itself may
                    // still match an extra node.
                    strictness.ignoresExtras && node.isExtra() &&
                        (goal !== this@PatternEngine.goal || strictness !== Strictness.SMART) ->
                        MatchOutcome.SkipCandidate
                    endMode -> MatchOutcome.Match(env.endingAt(node.endByte))
                    // An arity-1 ellipsis matches only named nodes.
                    goal.arity() == 1 && !node.isNamed() -> MatchOutcome.Fail
                    else -> goal.bindName()?.let { name ->
                        env.bind(name, node, document)?.let { MatchOutcome.Match(it) } ?: MatchOutcome.Fail
                    } ?: MatchOutcome.Match(env)
                }
                // goal is a ChildrenPattern here (Leaf and Ellipsis were handled above)
                is ChildrenPattern -> when {
                    // The kind check applies only when the strictness compares kinds; otherwise
                    // only the children decide.
                    strictness.comparesKinds && goal.kind() != KIND_WILDCARD &&
                        goal.kind() != node.kindId -> MatchOutcome.Fail
                    else -> matchSequence(goal.children(), node.children, document, env, endMode)
                }
            }
        }(Trial(goal, node, bindings))
        // Skip outcomes at the top level have no sibling to move to, so they count as no match.
        return (outcome as? MatchOutcome.Match)?.bindings
    }

    private fun matchLeaf(
        goal: Leaf,
        node: AstNode,
        document: Document,
        bindings: Bindings,
        endMode: Boolean,
    ): MatchOutcome {
        val success = MatchOutcome.Match(if (endMode) bindings.endingAt(node.endByte) else bindings)
        val kindMatches = goal.kind() == node.kindId || goal.kind() == KIND_WILDCARD
        // A named leaf needs both kind and exact source text; an unnamed leaf needs only the kind.
        if (kindMatches && (!goal.isNamed() || goal.text() == document.textOf(node))) return success
        if (strictness.ignoresExtras && node.isExtra()) return MatchOutcome.SkipCandidate
        // Relaxed fallbacks: SIGNATURE accepts the kind alone and ignores text, while TEMPLATE
        // accepts the text alone and ignores kind.
        if ((strictness === Strictness.SIGNATURE && kindMatches) ||
            (strictness === Strictness.TEMPLATE && goal.text() == document.textOf(node))
        ) {
            return success
        }

        // For example, an unnamed goal against an unnamed node, under a strictness that skips
        // both, gives SkipBoth, and matchSequence then advances both indices.
        val goalSkippable = strictness.skipsUnnamedGoals && !goal.isNamed()
        val candidateSkippable = strictness.skipsUnnamedCandidates && !node.isNamed()
        return when {
            goalSkippable && candidateSkippable -> MatchOutcome.SkipBoth
            goalSkippable -> MatchOutcome.SkipGoal
            candidateSkippable -> MatchOutcome.SkipCandidate
            else -> MatchOutcome.Fail
        }
    }

    private suspend fun DeepRecursiveScope<Trial, MatchOutcome>.matchSequence(
        goals: List<Goal>,
        nodes: List<AstNode>,
        document: Document,
        bindings: Bindings,
        endMode: Boolean,
    ): MatchOutcome {
        // Checked first, so an empty node list fails even when the goal list is empty too.
        if (nodes.isEmpty()) return MatchOutcome.Fail
        if (goals.isEmpty()) return MatchOutcome.Match(bindings)
        var gi = 0
        var ni = 0
        var env = bindings
        while (gi < goals.size) {
            val goal = goals[gi]
            // Nodes are used up, so the match succeeds only if every remaining goal passes
            // canSkip.
            if (ni == nodes.size) {
                return when {
                    goals.subList(gi, goals.size).all(::canSkip) -> MatchOutcome.Match(env)
                    else -> MatchOutcome.Fail
                }
            }

            // A spread ellipsis takes nodes until the first non-optional goal after it matches;
            // one node per optional goal directly following it is left out of the capture.
            if (goal is Ellipsis && goal.isSpread()) {
                val ellNodeStart = ni
                gi++
                val runStart = gi
                // For goals [spread, opt, opt, X], gi lands on X and optionalCount is 2.
                while (gi < goals.size && goals[gi].isOptional()) gi++
                val optionalCount = gi - runStart

                if (gi == goals.size) {
                    ni = nodes.size
                } else if ((goals[gi] as? Ellipsis)?.isSpread() == true) {
                    ni++
                    if (ni == nodes.size) return MatchOutcome.Fail
                } else {
                    // Probes forward for the first node the anchor goal matches. The probe's
                    // bindings are dropped, and gi stays on the anchor so the main loop matches it
                    // again.
                    while (ni < nodes.size) {
                        if (callRecursive(Trial(goals[gi], nodes[ni], env)) is MatchOutcome.Match) break
                        ni++
                    }
                    if (ni == nodes.size) return MatchOutcome.Fail
                }

                env = if (endMode) {
                    // In end mode, a spread that took no nodes fails.
                    if (ni == ellNodeStart) return MatchOutcome.Fail
                    env.endingAt(nodes[ni - 1].endByte)
                } else {
                    val name = goal.bindName()
                    if (name == null) {
                        env
                    } else {
                        // With ellNodeStart 2, ni 6 and optionalCount 1, nodes 2 to 4 are captured
                        // and node 5 is left for the optional goal; maxOf keeps the range from
                        // going negative.
                        val captured = nodes.subList(ellNodeStart, maxOf(ellNodeStart, ni - optionalCount))
                        env.bindMany(name, captured, document) ?: return MatchOutcome.Fail
                    }
                }
                continue
            }

            when (val result = callRecursive(Trial(goal, nodes[ni], env))) {
                MatchOutcome.Fail -> return MatchOutcome.Fail
                MatchOutcome.SkipGoal -> gi++
                MatchOutcome.SkipCandidate -> ni++
                MatchOutcome.SkipBoth -> {
                    gi++
                    ni++
                }
                is MatchOutcome.Match -> {
                    gi++
                    ni++
                    env = result.bindings
                }
            }
        }
        // Leftover nodes are allowed only when the strictness skips each of them as trailing.
        for (i in ni until nodes.size) {
            if (!strictness.skipsTrailing(nodes[i])) return MatchOutcome.Fail
        }
        return MatchOutcome.Match(env)
    }

    /**
     * CST never skips. Otherwise a spread is always skippable, and an optional goal or arity-2
     * ellipsis is skippable only when unnamed goals may be skipped.
     */
    private fun canSkip(goal: Goal): Boolean {
        if (strictness === Strictness.CST) return false
        if (goal is Ellipsis && goal.isSpread()) return true
        if (!strictness.skipsUnnamedGoals) return false
        return goal.isOptional() || (goal is Ellipsis && goal.arity() == 2)
    }

    /**
     * Bundles the goal, node and bindings passed to each recursive call.
     */
    private data class Trial(val goal: Goal, val node: AstNode, val env: Bindings)

    private companion object {
        // Kind id that matches any node kind
        private const val KIND_WILDCARD = 65535
    }
}
