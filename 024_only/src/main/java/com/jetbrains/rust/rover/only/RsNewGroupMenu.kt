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
     * Children are rebuilt on every call, so plugins loaded or unloaded later are reflected;
     * without an event the application action manager is used.
     */
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        val actionManager = e?.actionManager ?: ActionManager.getInstance()
        return buildOrderedChildren(NEW_GROUP_LAYOUT, actionManager)
    }
}
