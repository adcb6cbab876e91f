/*
 * Suspending extension that simply delegates to the model's initializeDialogPanel call.
 */
package com.intellij.database.editor

suspend fun TableStructureEditorModel.initializeDialogPanelRetry() = initializeDialogPanel()
