package com.intellij.database.actions

import com.intellij.openapi.actionSystem.AnActionEvent

/** Whether an action is offered: shown and enabled, shown disabled, or hidden. */
enum class ActionStatus(@JvmField val visible: Boolean, @JvmField val enabled: Boolean) {
  ENABLED(true, true), DISABLED(true, false), HIDDEN(false, false);
}

/** Shows the action as the status says. */
fun AnActionEvent.applyStatus(status: ActionStatus) {
  presentation.isVisible = status != ActionStatus.HIDDEN
  presentation.isEnabled = status == ActionStatus.ENABLED
}
