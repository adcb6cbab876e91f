/*
 * Adapts a TableStructureEditorModel into a suspending function of a CoroutineScope; each
 * invocation calls initializeDialogPanel on the held model.
 */
package com.intellij.database.editor

import kotlinx.coroutines.CoroutineScope

internal class TableStructureEditorModelDialogPanelInitializer(
  private val model: TableStructureEditorModel
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    model.initializeDialogPanel()
  }
}
