// Stand-in for the host platform: the paste action's handler for text components.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.ide.CopyPasteManager;

import javax.swing.text.JTextComponent;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class BasePasteHandler {
  /** The text to paste from the clipboard content (subclasses change it). */
  protected Transferable getContentsToPaste(Object editor, Object dataContext) {
    return CopyPasteManager.getInstance().getContents();
  }

  public void paste(JTextComponent component) {
    Transferable t = getContentsToPaste(component, null);
    if (t == null) return;
    try {
      if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) component.replaceSelection((String)t.getTransferData(DataFlavor.stringFlavor));
    }
    catch (Exception ignored) {
    }
  }
}
