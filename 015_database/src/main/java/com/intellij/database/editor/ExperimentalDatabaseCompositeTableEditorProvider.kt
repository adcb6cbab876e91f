/*
 * Forwards file editor provider calls to one of two database table editor providers, choosing the
 * composite one when isCompositeEditorEnabled() is true and DatabaseTableFileEditorProvider
 * otherwise. Both are built once; the flag is read again on every call, so each forwarded call
 * goes to whichever provider it selects at that moment.
 */
package com.intellij.database.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jdom.Element

class ExperimentalDatabaseCompositeTableEditorProvider : FileEditorProvider, DumbAware {
  private val productionProvider = DatabaseTableFileEditorProvider()

  private val experimentalProvider = DatabaseCompositeTableEditorProvider()

  private fun isExperimentEnabled() = isCompositeEditorEnabled()

  /**
   * A getter rather than a stored value, so a flag change applies from the next call.
   */
  private val delegate: FileEditorProvider
    get() = if (isExperimentEnabled()) experimentalProvider else productionProvider

  override fun accept(project: Project, file: VirtualFile): Boolean {
    return delegate.accept(project, file)
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    return delegate.createEditor(project, file)
  }

  /**
   * Not forwarded: the type id is this class's name whichever provider is active.
   */
  override fun getEditorTypeId(): String {
    return javaClass.name
  }

  override fun getPolicy(): FileEditorPolicy {
    return delegate.policy
  }

  override fun acceptRequiresReadAction(): Boolean {
    return delegate.acceptRequiresReadAction()
  }

  override fun disposeEditor(editor: FileEditor) {
    return delegate.disposeEditor(editor)
  }

  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState {
    return delegate.readState(sourceElement, project, file)
  }

  override fun writeState(state: FileEditorState, project: Project, targetElement: Element) {
    delegate.writeState(state, project, targetElement)
  }
}
