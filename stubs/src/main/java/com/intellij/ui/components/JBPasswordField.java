// Stand-in for the host platform: a password field that shows a text while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText(this);

  public JBPasswordField() {
    super();
  }

  @Override
  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public void setPasswordIsStored(boolean stored) {
    myEmptyText.setText(stored ? "<hidden>" : "");
  }
}
