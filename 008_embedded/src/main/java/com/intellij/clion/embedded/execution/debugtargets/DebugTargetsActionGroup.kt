package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

/**
 * The main toolbar's debug-targets selector: the GDB server actions (start, restart, stop, settings) of the project's
 * debug targets.
 */
class DebugTargetsActionGroup : DefaultActionGroup() {
  override fun getChildren(e: AnActionEvent?): Array<AnAction> =
    (ActionManager.getInstance().getAction("DebugTargets.Gdbserver") as? DefaultActionGroup)?.getChildren(e) ?: AnAction.EMPTY_ARRAY
}
