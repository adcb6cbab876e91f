/*
 * Closes, on the EDT, every open editor tab whose file has the database console scratch root type.
 */
package com.intellij.database.console.migration

import com.intellij.database.vfs.DbConsoleRootTypeCore
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ConsolesMigrator.closeTabsOnEdt() {
  withContext(Dispatchers.EDT) {
    // filter builds a new list, so closing tabs does not change the collection being iterated.
    fileEditorManager.openFiles
      .filter { ScratchFileService.findRootType(it) is DbConsoleRootTypeCore }
      .forEach { closeTab(it) }
  }
}
