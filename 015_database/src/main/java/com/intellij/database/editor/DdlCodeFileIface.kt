/*
 * Abstracts a DDL source file for editors: busy and writable flags, validity, user edits, content
 * with an object hash, progress display, backing element and document.
 */
package com.intellij.database.editor

import com.intellij.database.psi.DbElement
import com.intellij.openapi.editor.Document

interface DdlCodeFileIface {
  var isBusy: Boolean

  fun setWritableInner(writable: Boolean)
  val isValid: Boolean
  val isModifiedByUser: Boolean
  fun getContent(): String
  fun setContent(content: String, objectHash: Int)
  val isWritable: Boolean
  fun setVisualProgress(showProgress: Boolean)
  val dbElement: DbElement?
  val document: Document?
}
