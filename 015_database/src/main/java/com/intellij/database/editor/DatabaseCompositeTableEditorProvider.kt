/*
 * Builds a composite editor for table files that belong to local data sources. One tab is the data
 * editor from DatabaseTableFileEditorProvider; the other is a read-only text editor over a sibling
 * ".sql" DDL file. Both are handed, with a child coroutine scope, to DatabaseCompositeTableEditor.
 * Editor state is stored as CompositeFileEditorState through XML serialization.
 */
package com.intellij.database.editor

import com.intellij.configurationStore.XmlSerializer
import com.intellij.database.DatabaseBundle
import com.intellij.database.DbScopeProvider
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.view.editors.DatabaseEditorUtil
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.childScope
import com.intellij.serialization.SerializationException
import org.jetbrains.annotations.ApiStatus

import org.jdom.Element

@ApiStatus.Internal
class DatabaseCompositeTableEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean {
    return DatabaseEditorUtil.isTableFile(file) && DbImplUtilCore.isInLocalDataSource(DbImplUtilCore.findDataSource(project, file))
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    // The child scope takes the default modality as a context element and is named after this
    // class; it is passed to the composite editor.
    val scope = service<DbScopeProvider>().cs.childScope(javaClass.getName(), ModalityState.defaultModalityState().asContextElement())
    val dataProvider = DatabaseTableFileEditorProvider()
    val textProvider = FileEditorProviderManager.getInstance().getProvider("text-editor")!!
    val dataEditor = dataProvider.createEditor(project, file)
    // The DDL file's path is the table file's path plus ".sql", e.g. /a/b gives /a/b.sql, on the
    // same file system.
    val ddlFile = file.fileSystem.findFileByPath(file.path + ".sql")!!
    // When the DDL editor is a text editor, it gets the database toolbar, and an EditorEx is
    // switched to viewer mode so the DDL tab cannot be edited.
    val ddlEditor = textProvider.createEditor(project, ddlFile)
    (ddlEditor as? TextEditor)?.editor?.also { editor ->
      DatabaseEditorHelper.configureToolbar(project, file, editor)
      (editor as? EditorEx)?.isViewer = true
    }

    // The data editor is cast to DatabaseTableFileEditor; each editor is paired with its provider,
    // and the tab titles follow in data, then DDL order.
    return DatabaseCompositeTableEditor(project, file, ddlFile, scope, Editors(
      dataEditor as DatabaseTableFileEditor, dataProvider,
      ddlEditor, textProvider,
      DatabaseBundle.message("editor.tab.data.title"),
      DatabaseBundle.message("editor.tab.ddl.title")))
  }

  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState {
    // A stored element that fails to deserialize falls back to the default FileEditorState, so a
    // bad saved state still yields a state to open with.
    return try {
      XmlSerializer.deserialize(sourceElement, CompositeFileEditorState::class.java)
    }
    catch (e: SerializationException) {
      FileEditorState.INSTANCE
    }
  }

  override fun writeState(state: FileEditorState, project: Project, targetElement: Element) {
    // Only composite states are written; for any other state, targetElement is left unchanged.
    if (state is CompositeFileEditorState) {
      XmlSerializer.serializeObjectInto(state, targetElement)
    }
  }

  override fun getEditorTypeId(): String {
    return javaClass.getName()
  }

  override fun getPolicy(): FileEditorPolicy {
    // This policy places the composite editor before the default editor for files that accept
    // returns true for.
    return FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR
  }
}
