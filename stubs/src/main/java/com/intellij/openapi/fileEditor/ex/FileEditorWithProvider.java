// Stand-in for the host platform: an editor with the provider that made it (null for the host's text editor).
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;

public final class FileEditorWithProvider {
  private final FileEditor myFileEditor;
  private final FileEditorProvider myProvider;

  public FileEditorWithProvider(FileEditor fileEditor) {
    this(fileEditor, null);
  }

  public FileEditorWithProvider(FileEditor fileEditor, FileEditorProvider provider) {
    myFileEditor = fileEditor;
    myProvider = provider;
  }

  public FileEditor getFileEditor() {
    return myFileEditor;
  }

  public FileEditorProvider getProvider() {
    return myProvider;
  }
}
