// Stand-in for the host platform: a separator with an optional text between list items.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

public class ListSeparator {
  private final String myText;
  private final Icon myIcon;

  public ListSeparator() {
    this("");
  }

  public ListSeparator(String text) {
    this(text, null);
  }

  public ListSeparator(String text, Icon icon) {
    myText = text;
    myIcon = icon;
  }

  public String getText() {
    return myText;
  }

  public Icon getIcon() {
    return myIcon;
  }
}
