/*
 * Defines the New group, which rebuilds its children from NEW_GROUP_LAYOUT on every getChildren
 * call. The fixed Rust and file actions come first, then third-party plugin actions, then the web
 * development and template entries after a separator.
 */
package com.jetbrains.rust.rover.only

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.OverridingAction
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification

/**
 * New group whose children are ordered by [NEW_GROUP_LAYOUT].
 */
class RsNewGroupMenu(

) : DefaultActionGroup(), ActionRemoteBehaviorSpecification.Frontend, OverridingAction {
    /**
     * Because the group implements OverridingAction, buildOrderedChildren can read third-party
     * constraints from the group it overrides.
     */
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        val actionManager = e?.actionManager ?: ActionManager.getInstance()
        return buildOrderedChildren(NEW_GROUP_LAYOUT, actionManager)
    }
}

// Order of the items in the New group
internal val NEW_GROUP_LAYOUT: List<RsMenuItem> = rsMenuLayout {
    actions(
        "Rust.NewRustFile",
        "NewDir",
        "Rust.NewRustModule",
        "Rust.NewCargoCrate",
        "NewFile",
        "NewScratchFile",
    )
    thirdPartyActions()
    separator()
    actions("NewWebDevelopment", "NewFromTemplate")
}
