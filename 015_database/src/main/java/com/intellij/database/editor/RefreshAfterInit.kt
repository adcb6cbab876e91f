/*
 * Suspending extension that forwards directly to the editor model's refresh.
 */
package com.intellij.database.editor

suspend fun TableStructureEditorModel.refreshAfterInit() = refresh()
