// Stand-in for the host platform.
package com.intellij.ide.ui.laf.darcula.ui;

import com.intellij.openapi.util.Key;

public final class DarculaButtonUI {
  /** A button with this client property set is drawn as the default button. */
  public static final Key<Boolean> DEFAULT_STYLE_KEY = Key.create("JButton.defaultStyle");

  private DarculaButtonUI() {}
}
