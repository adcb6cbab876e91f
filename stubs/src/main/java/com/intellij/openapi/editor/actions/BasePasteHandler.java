// Stand-in for the host platform: the paste action's handler for editors.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class BasePasteHandler {
  /** The text to paste from the clipboard content (subclasses change it). */
  protected Transferable getContentsToPaste(Editor editor, DataContext dataContext) {
    return CopyPasteManager.getInstance().getContents();
  }

  /** Puts the text in place of the editor's selection (at its caret when nothing is selected). */
  public void paste(Editor editor, DataContext dataContext) {
    Transferable t = getContentsToPaste(editor, dataContext);
    if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor)) return;
    String text;
    try {
      text = (String)t.getTransferData(DataFlavor.stringFlavor);
    }
    catch (Exception e) {
      return;
    }
    SelectionModel selection = editor.getSelectionModel();
    int start = selection.hasSelection() ? selection.getSelectionStart() : editor.getCaretModel().getOffset();
    int end = selection.hasSelection() ? selection.getSelectionEnd() : start;
    editor.getDocument().replaceString(start, end, text);
    editor.getCaretModel().moveToOffset(start + text.length());
  }
}
