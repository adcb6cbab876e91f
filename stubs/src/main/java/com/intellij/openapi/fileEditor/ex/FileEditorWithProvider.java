// Stand-in for the host platform: an editor with the provider that made it (no providers here: null).
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;

public final class FileEditorWithProvider {
  private final FileEditor myFileEditor;

  public FileEditorWithProvider(FileEditor fileEditor) {
    myFileEditor = fileEditor;
  }

  public FileEditor getFileEditor() {
    return myFileEditor;
  }
}
