/*
 * Base for undoable forest edits, each run as a named write command and reported to the undo
 * manager. A command built from a project is original. One built from another command takes that
 * command's project and keeps it as originalCommand. doIt runs the subclass perform once, and only
 * an original command then asks for its undo counterpart. undo runs the counterpart's perform, and
 * redo reruns this command's own perform.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.view.DvUndoableAction
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UnexpectedUndoException
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

sealed class DvForestCommand : DvUndoableAction {
  abstract val displayName: String

  val project: Project
  val originalCommand: DvForestCommand?

  var undoCommand: DvForestCommand? = null
    protected set

  val isOriginal: Boolean get() = originalCommand == null
  /**
   * True once this command holds an undo counterpart, which only original commands receive in
   * runFromInsideWriteAction.
   */
  val isUndo: Boolean get() = undoCommand != null

  var performed: Boolean = false
    private set
  var undone: Boolean = false
    private set

  protected constructor(project: Project) : super() {
    this.project = project
    this.originalCommand = null
  }

  protected constructor(originalCommand: DvForestCommand) : super() {
    this.project = originalCommand.project
    this.originalCommand = originalCommand
  }

  protected val service: DvForestActionService
    get() = project.service()

  fun doIt() {
    // performed is set only after perform returns, so a run that threw can be retried.
    if (performed) return

    try {
      WriteCommandAction.writeCommandAction(project).withName(displayName)
        .withUndoConfirmationPolicy(UndoConfirmationPolicy.DO_NOT_REQUEST_CONFIRMATION).run<RuntimeException> {
          runFromInsideWriteAction()
        }
    }
    catch (_: UnexpectedUndoException) {
    }
  }

  private fun runFromInsideWriteAction() {
    perform()
    performed = true
    undone = false
    if (isOriginal && undoCommand == null) {
      undoCommand = makeUndoCommand()
    }
    UndoManager.getInstance(project).undoableActionPerformed(this)
  }

  protected abstract fun perform()

  protected abstract fun makeUndoCommand(): DvForestCommand?

  override fun toString(): String = displayName

  override fun redo() {
    perform()
    undone = false
  }

  override fun undo() {
    if (undone) return

    // Fails when no counterpart was built, as for non-original commands or when makeUndoCommand
    // returned null.
    val theUndoCommand = undoCommand ?: throw IllegalStateException("Undo command is null for $displayName")
    theUndoCommand.perform()
    undone = true
  }
}
