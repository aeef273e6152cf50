package com.altatix.astgrep

import app.pattern.AstNode

/** How rigidly a pattern's shape must align with target trees. */
enum class Strictness {
    /** Every node, named or anonymous, participates. */
    CST,

    /** Unnamed candidates and extras are ignored, and trailing goal nodes are always skipped. */
    SMART,

    /** Anonymous nodes are skipped, exposing the named-node tree. */
    AST,

    /** [AST] plus extra nodes are ignored. */
    RELAXED,

    /**
     * SIGNATURE takes RELAXED's policy for goals, extras and trailing nodes, and still compares
     * kinds.
     */
    SIGNATURE,

    /** Node kinds are not compared; extras are ignored. */
    TEMPLATE;

    // --- Internal policy questions -----------------------------------------------

    internal val ignoresExtras: Boolean get() = this != CST && this != AST

    /**
     * SMART skips unnamed candidates but keeps unnamed goal nodes, so those must still line up.
     */
    internal val skipsUnnamedGoals: Boolean
        get() = this == AST || this == RELAXED || this == SIGNATURE

    internal val skipsUnnamedCandidates: Boolean get() = this != CST

    internal val comparesKinds: Boolean get() = this != TEMPLATE

    /** Whether a trailing [node] of a goal may be skipped under this strictness. */
    internal fun skipsTrailing(node: AstNode): Boolean = when (this) {
        Strictness.CST -> false
        Strictness.SMART -> true
        Strictness.AST -> !node.isNamed()
        Strictness.RELAXED, Strictness.SIGNATURE -> !node.isNamed() || node.isExtra()
        Strictness.TEMPLATE -> node.isExtra()
    }
}
