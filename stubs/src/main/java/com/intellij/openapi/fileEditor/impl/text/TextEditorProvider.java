// Stand-in for the host platform: the default editor of a file with text (editor type id "text-editor"), the host's text editor.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.host.HostTextEditor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class TextEditorProvider implements FileEditorProvider {
  @Override
  public boolean accept(Project project, VirtualFile file) {
    return FileDocumentManager.getInstance().getDocument(file) != null;
  }

  @Override
  public FileEditor createEditor(Project project, VirtualFile file) {
    return new HostTextEditor(project, file);
  }

  @Override
  public String getEditorTypeId() {
    return "text-editor";
  }

  /** The default editor: the others are placed beside it or take its place. */
  @Override
  public FileEditorPolicy getPolicy() {
    return FileEditorPolicy.NONE;
  }
}
