// Stand-in for the host platform: the selected text of an editor.
package com.intellij.openapi.editor;

import javax.swing.text.JTextComponent;

public interface SelectionModel {
  int getSelectionStart();

  int getSelectionEnd();

  default boolean hasSelection() {
    return getSelectionStart() != getSelectionEnd();
  }

  String getSelectedText();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  default void selectLineAtCaret() {}

  /** The selection of the text component an editor shows its text in. */
  final class OfTextComponent implements SelectionModel {
    private final Editor myEditor;

    public OfTextComponent(Editor editor) {
      myEditor = editor;
    }

    private JTextComponent text() {
      return myEditor.getContentComponent() instanceof JTextComponent t ? t : null;
    }

    @Override
    public int getSelectionStart() {
      JTextComponent t = text();
      return t == null ? myEditor.getCaretModel().getOffset() : t.getSelectionStart();
    }

    @Override
    public int getSelectionEnd() {
      JTextComponent t = text();
      return t == null ? myEditor.getCaretModel().getOffset() : t.getSelectionEnd();
    }

    @Override
    public String getSelectedText() {
      return hasSelection() ? myEditor.getDocument().getText().substring(getSelectionStart(), getSelectionEnd()) : null;
    }

    @Override
    public void setSelection(int startOffset, int endOffset) {
      JTextComponent t = text();
      if (t == null) return;
      t.setCaretPosition(Math.max(0, Math.min(startOffset, t.getDocument().getLength())));
      t.moveCaretPosition(Math.max(0, Math.min(endOffset, t.getDocument().getLength())));
    }

    @Override
    public void removeSelection() {
      JTextComponent t = text();
      if (t != null) t.select(t.getCaretPosition(), t.getCaretPosition());
    }
  }
}
