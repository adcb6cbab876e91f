/*
 * Suspending extension that only forwards to the editor model's refresh call.
 */
package com.intellij.database.editor

suspend fun TableStructureEditorModel.refreshAfterConnect() = refresh()
