/*
 * Action group whose updates run on a background thread rather than the UI thread.
 */
package com.intellij.database.view

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DefaultActionGroup

internal class DatabaseClipboardGroup : DefaultActionGroup() {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
