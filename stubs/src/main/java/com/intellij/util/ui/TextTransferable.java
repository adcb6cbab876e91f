// Stand-in for the host platform: a text on the clipboard.
package com.intellij.util.ui;

import java.awt.datatransfer.StringSelection;

public class TextTransferable extends StringSelection {
  public TextTransferable(CharSequence data) {
    super(data.toString());
  }
}
