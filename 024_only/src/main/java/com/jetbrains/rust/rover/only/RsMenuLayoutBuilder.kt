package com.jetbrains.rust.rover.only

/**
 * Order of calls is the menu order; ids are not checked, and duplicates stay.
 */
class RsMenuLayoutBuilder internal constructor() {
    private val items = mutableListOf<RsMenuItem>()

    /** Inserts actions by their ids. */
    fun actions(vararg ids: String) {
        for (id in ids) {
            items.add(RsMenuItem.Action(id))
        }
    }

    /** Inserts a separator. */
    fun separator() {
        items.add(RsMenuItem.Separator)
    }

    /** Inserts the third-party actions placeholder. */
    fun thirdPartyActions() {
        items.add(RsMenuItem.ThirdPartyActions)
    }

    /**
     * Returns a copy, so later calls on the builder do not change an already built layout.
     */
    fun build(): List<RsMenuItem> = items.toList()
}
