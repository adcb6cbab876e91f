/*
 * Another suspending extension delegating directly to the model's initializeDialogPanel.
 */
package com.intellij.database.editor

suspend fun TableStructureEditorModel.initializeDialogPanelStep() = initializeDialogPanel()
