// Stand-in for the host platform: tells of an I/O error and asks whether to try again.
package com.intellij.util.net;

import com.intellij.openapi.ui.Messages;

public final class IOExceptionDialog {
  private IOExceptionDialog() {}

  /** True when the user chose to try again. */
  public static boolean showErrorDialog(String title, String text) {
    return Messages.showYesNoDialog(text, title, Messages.getErrorIcon()) == Messages.YES;
  }
}
