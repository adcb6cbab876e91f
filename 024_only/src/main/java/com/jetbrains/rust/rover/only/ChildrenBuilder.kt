package com.jetbrains.rust.rover.only

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints

/**
 * Accumulates a menu's ordered children, keeping track of where third-party actions were requested
 * in the layout and resolving [com.intellij.openapi.actionSystem.Constraints] when they are added.
 */
internal class ChildrenBuilder(size: Int) {
    private val children = ArrayList<Child>(size)
    /**
     * Index where unanchored third-party actions go; null until the layout's placeholder is
     * reached, so they fall back to the end.
     */
    private var thirdPartyPosition: Int? = null

    fun add(action: AnAction, id: String? = null) {
        children.add(Child(action, id))
    }

    fun addThirdParty(action: RsThirdPartyAction) {
        val index = positionFor(action.constraints)
        children.add(index, Child(action.action, action.id))
        val position = thirdPartyPosition
        // Inserting at or before the placeholder pushes it right, so later defaults land after
        // earlier ones; e.g. placeholder 3, insert at 1, placeholder becomes 4.
        if (position != null && index <= position) {
            thirdPartyPosition = position + 1
        }
    }

    fun setThirdPartyDefaultPosition() {
        thirdPartyPosition = children.size
    }

    fun contains(id: String): Boolean = children.any { it.id == id }

    fun build(): Array<AnAction> = Array(children.size) { children[it].action }

    private fun positionFor(constraints: Constraints?): Int {
        // Without a placeholder, unanchored third-party actions are appended at the end.
        val default = thirdPartyPosition ?: children.size
        return when (constraints?.myAnchor) {
            Anchor.FIRST -> 0
            Anchor.LAST -> children.size
            // A missing or not-yet-added relative action falls back to the default position.
            Anchor.BEFORE -> constraints?.let { indexOfRelative(it) } ?: default
            Anchor.AFTER -> constraints?.let { indexOfRelative(it) }?.plus(1) ?: default
            else -> default
        }
    }

    // Index of the child the constraints refer to, or null if there is none.
    private fun indexOfRelative(constraints: Constraints): Int? {
        val relativeToActionId = constraints.myRelativeToActionId ?: return null
        return children.indexOfFirst { it.id == relativeToActionId }.takeIf { it >= 0 }
    }

    private class Child(val action: AnAction, val id: String?)
}
