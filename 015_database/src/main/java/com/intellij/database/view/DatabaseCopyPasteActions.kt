/*
 * Gets the copy/paste provider of the project's database view, or null when the event has no
 * project.
 */
package com.intellij.database.view

import com.intellij.openapi.actionSystem.AnActionEvent

internal fun AnActionEvent.getDatabaseCopyPasteProvider(): DatabaseCopyPasteProvider? {
  return project?.let { DatabaseView.getDatabaseView(it).copyPasteProvider }
}
