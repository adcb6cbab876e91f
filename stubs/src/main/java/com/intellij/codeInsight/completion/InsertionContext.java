// Stand-in for the host platform.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

/** Where a completion variant was inserted: the editor, its document, the offset after the variant, the char that chose it. */
public class InsertionContext {
  private final Editor myEditor;
  private final int myTailOffset;
  private final char myCompletionChar;

  public InsertionContext(Editor editor, int tailOffset, char completionChar) {
    myEditor = editor;
    myTailOffset = tailOffset;
    myCompletionChar = completionChar;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public Document getDocument() {
    return myEditor.getDocument();
  }

  public int getTailOffset() {
    return myTailOffset;
  }

  public char getCompletionChar() {
    return myCompletionChar;
  }
}
