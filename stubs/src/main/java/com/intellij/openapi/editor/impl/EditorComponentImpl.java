// Stand-in for the host platform: the component an editor shows its text in.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;

import javax.swing.JTextArea;

public class EditorComponentImpl extends JTextArea {
  private final Editor myEditor;

  public EditorComponentImpl(Editor editor) {
    myEditor = editor;
  }

  public Editor getEditor() {
    return myEditor;
  }
}
