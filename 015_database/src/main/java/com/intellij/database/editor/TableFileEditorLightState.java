package com.intellij.database.editor;

import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;

/** A table data editor's state for navigation history: whether the grid is transposed. */
public class TableFileEditorLightState implements FileEditorState {
  public boolean transposed;

  @Override
  public boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level) {
    return otherState instanceof TableFileEditorLightState;
  }
}
