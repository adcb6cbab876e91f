/*
 * Holds the saved state of a two-tab composite editor: one state per tab and the selected tab
 * index. The provider writes and reads it as XML.
 */
package com.intellij.database.editor

import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import org.jetbrains.annotations.ApiStatus

import java.io.Serializable

@Suppress("unused")
@ApiStatus.Internal
class CompositeFileEditorState : FileEditorState, Serializable {
  var dataEditorState: FileEditorState = FileEditorState.INSTANCE
  var structureEditorState: FileEditorState = FileEditorState.INSTANCE
  var selectedTab: Int = 0
  override fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean = false
}
