// Stand-in for the host platform.
package com.intellij.util.ui;

import java.awt.Component;

/** The text a component shows while it has nothing else to show. */
public class StatusText {
  private final Component owner;
  private String text = "";

  public StatusText(Component owner) {
    this.owner = owner;
  }

  public String getText() {
    return text;
  }

  public StatusText setText(String text) {
    this.text = text == null ? "" : text;
    owner.repaint();
    return this;
  }
}
