package com.intellij.database.actions

import com.intellij.openapi.actionSystem.AnActionEvent

/** Whether an action is offered: shown and enabled, shown disabled, or hidden. */
enum class ActionStatus {
  ENABLED, DISABLED, HIDDEN;

  val visible: Boolean get() = this != HIDDEN
  val enabled: Boolean get() = this == ENABLED
}

/** Shows the action as the status says. */
fun AnActionEvent.applyStatus(status: ActionStatus) {
  presentation.isVisible = status != ActionStatus.HIDDEN
  presentation.isEnabled = status == ActionStatus.ENABLED
}
