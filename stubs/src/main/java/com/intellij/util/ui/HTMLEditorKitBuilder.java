// Stand-in for the host platform: HTML editor kits.
package com.intellij.util.ui;

import javax.swing.text.html.HTMLEditorKit;

public final class HTMLEditorKitBuilder {
  public static final Companion Companion = new Companion();

  private HTMLEditorKitBuilder() {}

  public static HTMLEditorKit simple() {
    return new HTMLEditorKit();
  }

  public static final class Companion {
    public HTMLEditorKit simple() {
      return HTMLEditorKitBuilder.simple();
    }
  }
}
