/*
 * On each file open, finds the editor made by ExperimentalDatabaseCompositeTableEditorProvider
 * and, if it is a DatabaseCompositeTableEditor, sets it to the empty table structure state;
 * otherwise nothing happens.
 */
package com.intellij.database.editor

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.vfs.VirtualFile

class DatabaseCompositeTableEditorListener : FileOpenedSyncListener {
  override fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>) {
    editorsWithProviders.firstOrNull { it.provider is ExperimentalDatabaseCompositeTableEditorProvider }
      ?.let { it.fileEditor as? DatabaseCompositeTableEditor }
      ?.let { it.setState(TableStructureFileEditorState.EMPTY) }
  }
}
