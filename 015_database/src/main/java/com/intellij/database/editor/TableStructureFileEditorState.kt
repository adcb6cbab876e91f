/*
 * Keeps the editor's saved recovery states as a flat list in which each state carries an object
 * path. getRecoveryTree takes the first state whose path matches the root element and rebuilds a
 * tree from it. The tree is built by recursively collecting the states whose parent path matches
 * the current node's path. The filter is applied at every level of the tree.
 */
package com.intellij.database.editor

import com.intellij.database.model.ModelFun
import com.intellij.database.model.basic.BasicElement
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel

import java.io.Serializable

class TableStructureFileEditorState : FileEditorState, Serializable {
  var recoveryStates: MutableList<StructureRecoveryState> = mutableListOf()
  /**
   * With false, the editor framework never merges this state with another one.
   */
  override fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean = false

  fun getRecoveryTree(
    rootElement: BasicElement,
    filter: (StructureRecoveryState) -> Boolean = { true },
  ): StructureRecoveryStateTree? {
    // Only the first match is used, so later states with the same path are ignored.
    val state = recoveryStates.firstOrNull { state ->
      filter(state) && state.path.matches(ModelFun.getObjectPath(rootElement))
    }
    return if (state != null)
      asTree(state, filter)
    else
      null
  }

  private fun asTree(
    rootSavedState: StructureRecoveryState,
    filter: (StructureRecoveryState) -> Boolean,
  ): StructureRecoveryStateTree {
    // Every level scans the whole list. States whose path has no parent never become children.
    val childSavedStates = recoveryStates.filter { savedState ->
      filter(savedState) && savedState.path.parent?.matches(rootSavedState.path) == true
    }
    return if (childSavedStates.isEmpty())
      StructureRecoveryStateTree(rootSavedState)
    else
      StructureRecoveryStateTree(rootSavedState, childSavedStates.map { asTree(it, filter) })
  }

  override fun toString(): String {
    return "TableStructureFileEditorState(recoveryStates=$recoveryStates)"
  }

  fun hasChanges(): Boolean {
    // A MODIFIED state with no modified properties counts as no change. Any other state does
    // count: for example, a MODIFIED state with one property, or an ADDED one, gives true. An
    // empty list gives false.
    return recoveryStates.any { !(it.operation == DdlOperation.MODIFIED && it.modifiedProperties.isEmpty()) }
  }

  companion object {
    val EMPTY = TableStructureFileEditorState()
  }
}
