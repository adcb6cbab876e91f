// Stand-in for the host platform.
package com.intellij.ui.components;

import javax.swing.JButton;
import java.awt.Cursor;
import java.awt.event.ActionListener;

/** A button drawn as a link. */
public class ActionLink extends JButton {
  public ActionLink() {
    this("");
  }

  public ActionLink(String text) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public ActionLink(String text, ActionListener listener) {
    this(text);
    addActionListener(listener);
  }

  /** A link that runs the action (its name is the link's text). */
  public ActionLink(javax.swing.Action action) {
    this("");
    setAction(action);
  }

  public void setExternalLinkIcon() {
  }

  public void setDropDownLinkIcon() {
  }

  private boolean autoHideOnDisable = true;

  /** Whether the link hides while disabled. */
  public void setAutoHideOnDisable(boolean autoHide) {
    autoHideOnDisable = autoHide;
  }

  public boolean getAutoHideOnDisable() {
    return autoHideOnDisable;
  }
}
