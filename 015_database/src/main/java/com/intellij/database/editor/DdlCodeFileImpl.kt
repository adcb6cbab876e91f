/*
 * Implements the DDL file abstraction by forwarding its state and content members to a database
 * element source virtual file. The project is kept to resolve the element and to show progress.
 * The document comes from the file document manager.
 */
package com.intellij.database.editor

import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.vfs.DatabaseElementSourceVirtualFileImpl
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

class DdlCodeFileImpl(private val project: Project, private val delegate: DatabaseElementSourceVirtualFileImpl) : DdlCodeFileIface {
  override var isBusy: Boolean
    get() = delegate.isBusy
    set(value) = delegate.setBusy(value)

  override fun setWritableInner(writable: Boolean) {
    delegate.setWritableInner(writable)
  }

  override val isValid: Boolean
    get() = delegate.isValid

  override val isModifiedByUser: Boolean
    get() = delegate.isModifiedByUser

  override fun getContent(): String {
    return delegate.getContent()
  }

  override fun setContent(content: String, objectHash: Int) {
    delegate.setContent(content, objectHash)
  }

  override val isWritable: Boolean
    get() = delegate.isWritable

  override fun setVisualProgress(showProgress: Boolean) {
    // The work is deferred through invokeLaterIfNeeded. The three-argument setVisualProgress
    // overload then does the work, not this method, so the call does not recurse.
    DbImplUtilCore.invokeLaterIfNeeded { setVisualProgress(project, delegate, showProgress) }
  }

  /**
   * Looked up anew on every read, so it may be null and can differ between reads.
   */
  override val dbElement: DbElement?
    get() = delegate.findElement(project)

  override val document: Document?
    get() = FileDocumentManager.getInstance().getDocument(delegate)
}
