/*
 * Supplies the project view context menu as an action group whose children are rebuilt on each
 * request from the shared layout, resolving ids through the event's action manager, or the
 * application one when there is no event.
 */
package com.jetbrains.rust.rover.only

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.OverridingAction
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification

/**
 * Runs on the frontend and, as an OverridingAction, replaces any action registered under the same
 * id.
 */
class RsProjectViewPopupMenu : DefaultActionGroup(), ActionRemoteBehaviorSpecification.Frontend, OverridingAction {
    // Children are ordered by PROJECT_VIEW_POPUP_LAYOUT
    override fun getChildren(e: AnActionEvent?): Array<AnAction> =
        buildOrderedChildren(PROJECT_VIEW_POPUP_LAYOUT, e?.actionManager ?: ActionManager.getInstance())
}
