package com.intellij.database.view

import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoableAction

/** An undoable change of the explorer (its folders, or data sources cut, pasted or moved): global, of no document. */
interface DvUndoableAction : UndoableAction {
  /** When the change was made ([System.nanoTime]), -1 while it is not. */
  var performedNanoTime: Long
    get() = -1L
    set(@Suppress("UNUSED_PARAMETER") value) {}

  override fun getAffectedDocuments(): Array<DocumentReference> = emptyArray()

  override fun isGlobal(): Boolean = true
}
