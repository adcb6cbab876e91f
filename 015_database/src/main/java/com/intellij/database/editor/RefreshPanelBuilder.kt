/*
 * Suspending extension on the editor model; calling it has no effect.
 */
package com.intellij.database.editor

suspend fun TableStructureEditorModel.refreshPanelBuilder() {
}
