package com.intellij.database.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider

/** The data and DDL editors a composite table editor shows as tabs, their providers and tab titles. */
internal class Editors(
  val dataEditor: DatabaseTableFileEditor,
  val dataProvider: DatabaseTableFileEditorProvider,
  val codeEditor: FileEditor,
  val codeProvider: FileEditorProvider,
  val dataEditorDisplayName: String,
  val codeEditorDisplayName: String,
)
