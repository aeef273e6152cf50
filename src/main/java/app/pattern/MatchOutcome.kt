package app.pattern

import com.altatix.astgrep.Bindings

/** What matching one goal against one node tells the sequence matcher. */
internal sealed interface MatchOutcome {
    class Match(val bindings: Bindings) : MatchOutcome

    object Fail : MatchOutcome

    /** The goal may be left unmatched; the node is tried against the next goal. */
    object SkipGoal : MatchOutcome

    /** The node may be passed over; the goal is tried against the next node. */
    object SkipCandidate : MatchOutcome

    object SkipBoth : MatchOutcome
}
