// Stand-in for the host platform: a position in a file to open an editor at.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor extends UserDataHolderBase implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;
  private final int myLine;
  private final int myColumn;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    this(project, file, -1, -1, offset);
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    this(project, file, line, column, -1);
  }

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, -1, -1, -1);
  }

  private OpenFileDescriptor(Project project, VirtualFile file, int line, int column, int offset) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
    myOffset = offset;
  }

  public Project getProject() {
    return myProject;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public int getOffset() {
    return myOffset;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  /** Opens the file and puts the caret at the offset, if there is one (an editor that navigates to descriptors itself is handed this one). */
  @Override
  public void navigate(boolean requestFocus) {
    FileEditor[] opened = FileEditorManager.getInstance(myProject).openFile(myFile, requestFocus);
    if (opened.length > 0 && opened[0] instanceof NavigatableFileEditor n && n.canNavigateTo(this)) {
      n.navigateTo(this);
      return;
    }
    com.intellij.openapi.editor.Editor editor = FileEditorManager.getInstance(myProject).getSelectedTextEditor();
    if (editor != null && myOffset >= 0) editor.getCaretModel().moveToOffset(Math.min(myOffset, editor.getDocument().getTextLength()));
  }

  @Override
  public boolean canNavigate() {
    return myFile.isValid();
  }

  /** Puts the caret of the editor at the descriptor's offset (or line and column). */
  public void navigateIn(com.intellij.openapi.editor.Editor editor) {
    int offset = getOffset();
    if (offset < 0 && getLine() >= 0) {
      com.intellij.openapi.editor.Document d = editor.getDocument();
      offset = getLine() < d.getLineCount() ? d.getLineStartOffset(getLine()) + Math.max(0, getColumn()) : d.getTextLength();
    }
    if (offset >= 0) editor.getCaretModel().moveToOffset(Math.min(offset, editor.getDocument().getTextLength()));
  }
}
