// Stand-in for the host platform.
package com.intellij.openapi.fileEditor;

import java.util.EventObject;

/** The selected editor of a project changed from oldEditor to newEditor (either may be null). */
public class FileEditorManagerEvent extends EventObject {
  private final FileEditor oldEditor;
  private final FileEditor newEditor;

  public FileEditorManagerEvent(FileEditorManager source, FileEditor oldEditor, FileEditor newEditor) {
    super(source);
    this.oldEditor = oldEditor;
    this.newEditor = newEditor;
  }

  public FileEditor getOldEditor() {
    return oldEditor;
  }

  /** The file of the editor selected now, or null. */
  public com.intellij.openapi.vfs.VirtualFile getNewFile() {
    return getNewEditor() == null ? null : getNewEditor().getFile();
  }

  public FileEditor getNewEditor() {
    return newEditor;
  }
}
