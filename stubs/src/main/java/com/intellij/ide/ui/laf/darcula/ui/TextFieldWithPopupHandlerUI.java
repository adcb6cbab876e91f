// Stand-in for the host platform: the UI of text fields with extensions (icons at their ends).
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.plaf.basic.BasicTextFieldUI;
import java.awt.Rectangle;

public class TextFieldWithPopupHandlerUI extends BasicTextFieldUI {
  /** Where the extension's icon is in the field (not laid out here). */
  public Rectangle getExtensionIconBounds(Object extension) {
    throw new IllegalArgumentException("the extension is not laid out");
  }
}
