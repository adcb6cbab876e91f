// Stand-in for the host platform: the editor area: the composites of the open files.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class EditorsSplitters {
  private final FileEditorManager myManager;

  public EditorsSplitters(FileEditorManager manager) {
    myManager = manager;
  }

  /** The composites of the file (one: the stand-in has no split editors). */
  public List<EditorComposite> getAllComposites(VirtualFile file) {
    List<FileEditor> editors = myManager.getAllEditorList(file);
    return editors.isEmpty() ? List.of() : new ArrayList<>(List.of(new EditorComposite(file, editors)));
  }

  public List<EditorComposite> getAllComposites() {
    List<EditorComposite> result = new ArrayList<>();
    for (VirtualFile f : myManager.getOpenFiles()) result.addAll(getAllComposites(f));
    return result;
  }
}
