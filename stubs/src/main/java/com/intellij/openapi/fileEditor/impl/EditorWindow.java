// Stand-in for the host platform: a window of the editor area (here the one editor area): the file it shows.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class EditorWindow {
  public static final com.intellij.openapi.actionSystem.DataKey<EditorWindow> DATA_KEY = com.intellij.openapi.actionSystem.DataKey.create("editorWindow");

  private final FileEditorManager myManager;

  public EditorWindow(FileEditorManager manager) {
    myManager = manager;
  }

  /** The file shown, with its editors, the selected one first; null when no file is open. */
  public EditorComposite getSelectedComposite() {
    FileEditor selected = myManager.getSelectedEditor();
    if (selected == null || selected.getFile() == null) return null;
    List<FileEditor> editors = new ArrayList<>(myManager.getAllEditorList(selected.getFile()));
    editors.remove(selected);
    editors.add(0, selected);
    return new EditorComposite(selected.getFile(), editors);
  }

  /** Shows the file beside the current one (this host has one editor area: the file opens there); the window it is in. */
  public EditorWindow split(int orientation, boolean forceSplit, VirtualFile virtualFile, boolean focusNew) {
    myManager.openFile(virtualFile, focusNew);
    return this;
  }
}
