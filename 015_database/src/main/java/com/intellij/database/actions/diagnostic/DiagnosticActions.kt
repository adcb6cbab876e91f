package com.intellij.database.actions.diagnostic

import com.intellij.openapi.actionSystem.AnActionEvent

/** Hides the action and disables it. */
internal fun hideAndDisable(e: AnActionEvent) {
  e.presentation.setEnabledAndVisible(false)
}
