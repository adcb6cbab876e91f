// Stand-in for the host platform.
package com.intellij.execution.filters;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A console link that opens a file at a line and column (both from 0). */
public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final Project project;
  private final VirtualFile file;
  private final int line;
  private final int column;

  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line, int column) {
    this.project = project;
    this.file = file;
    this.line = line;
    this.column = column;
  }

  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line) {
    this(project, file, line, 0);
  }

  public VirtualFile getVirtualFile() {
    return file;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  /** Opens the file and puts the caret at the line and column. */
  @Override
  public void navigate(Project project) {
    FileEditorManager manager = FileEditorManager.getInstance(project);
    manager.openFile(file, true);
    Editor editor = manager.getSelectedTextEditor();
    if (editor == null) return;
    String text = editor.getDocument().getText();
    int start;
    try {
      start = editor.getDocument().getLineStartOffset(Math.max(line, 0));
    }
    catch (IndexOutOfBoundsException e) {
      return;
    }
    int end = text.indexOf('\n', start);
    editor.getCaretModel().moveToOffset(Math.min(start + column, end < 0 ? text.length() : end));
  }

  @Override
  public String toString() {
    return file.getPath() + ":" + (line + 1) + ":" + (column + 1);
  }
}
