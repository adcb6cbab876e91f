package com.jetbrains.rust.rover.only

/**
 * A single entry of a Rust-owned menu. A layout is just an ordered list of these items.
 */
sealed interface RsMenuItem {
    /** An action looked up by id in the action manager. */
    data class Action(val id: String) : RsMenuItem

    /** Menu separator. */
    data object Separator : RsMenuItem

    /**
     * Placeholder for actions contributed to the group by non-bundled plugins.
     * They are inserted here and ordered by their constraints relative to the other entries.
     */
    data object ThirdPartyActions : RsMenuItem
}
