// Stand-in for the host platform.
package com.intellij.util.ui;

/** HTML text to show. */
public class Html {
  private final String text;
  private boolean keepFont;

  public Html(String text) {
    this.text = text;
  }

  public Html setKeepFont(boolean keepFont) {
    this.keepFont = keepFont;
    return this;
  }

  public String getText() {
    return text;
  }

  public boolean isKeepFont() {
    return keepFont;
  }
}
