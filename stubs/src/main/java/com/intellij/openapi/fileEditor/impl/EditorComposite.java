// Stand-in for the host platform: the editors of one file in one editor window.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class EditorComposite {
  private final VirtualFile myFile;
  private final List<FileEditor> myEditors;

  public EditorComposite(VirtualFile file, List<FileEditor> editors) {
    myFile = file;
    myEditors = editors;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public List<FileEditor> getAllEditors() {
    return myEditors;
  }

  /** The editor shown of the file's editors (the first). */
  public com.intellij.openapi.fileEditor.ex.FileEditorWithProvider getSelectedWithProvider() {
    return myEditors.isEmpty() ? null : new com.intellij.openapi.fileEditor.ex.FileEditorWithProvider(myEditors.get(0));
  }

  public javax.swing.JComponent getComponent() {
    return myEditors.isEmpty() ? null : myEditors.get(0).getComponent();
  }

  private final java.util.Map<FileEditor, String> myDisplayNames = new java.util.HashMap<>();

  /** The name the editor's tab shows in the composite. */
  public void setDisplayName(FileEditor editor, String name) {
    myDisplayNames.put(editor, name);
  }

  public String getDisplayName(FileEditor editor) {
    return myDisplayNames.getOrDefault(editor, editor.getName());
  }
}
