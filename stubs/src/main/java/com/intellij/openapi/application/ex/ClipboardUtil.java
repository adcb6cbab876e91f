// Stand-in for the host platform: the text on the clipboard.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.DataFlavor;

public final class ClipboardUtil {
  private ClipboardUtil() {}

  public static String getTextInClipboard() {
    return CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor);
  }
}
