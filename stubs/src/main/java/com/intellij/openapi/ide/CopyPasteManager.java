// Stand-in for the host platform: the clipboard (the system clipboard where there is one, else an own one).
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private final Clipboard myOwnClipboard = new Clipboard("host");

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public static void copyTextToClipboard(String text) {
    getInstance().setContents(new StringSelection(text));
  }

  private Clipboard clipboard() {
    if (GraphicsEnvironment.isHeadless()) return myOwnClipboard;
    try {
      return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    catch (RuntimeException e) {
      return myOwnClipboard;
    }
  }

  public void setContents(Transferable content) {
    clipboard().setContents(content, null);
  }

  public Transferable getContents() {
    return clipboard().getContents(null);
  }

  @SuppressWarnings("unchecked")
  public <T> T getContents(DataFlavor flavor) {
    Transferable content = getContents();
    if (content == null || !content.isDataFlavorSupported(flavor)) return null;
    try {
      return (T)content.getTransferData(flavor);
    }
    catch (Exception e) {
      return null;
    }
  }

  public boolean areDataFlavorsAvailable(DataFlavor... flavors) {
    Transferable content = getContents();
    if (content == null) return false;
    for (DataFlavor f : flavors) if (content.isDataFlavorSupported(f)) return true;
    return false;
  }
}
