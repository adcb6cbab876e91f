// Stand-in for the host platform: a text field that shows its empty text while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;
import java.awt.Color;
import java.awt.Graphics;

public class JBTextField extends JTextField implements com.intellij.util.ui.ComponentWithEmptyText {
  private final StatusText emptyText = new StatusText(this);

  public JBTextField() {
  }

  public JBTextField(String text) {
    super(text);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getText().isEmpty() && !emptyText.getText().isEmpty()) {
      g.setColor(Color.GRAY);
      g.drawString(emptyText.getText(), getInsets().left + 2, getBaseline(getWidth(), getHeight()));
    }
  }
}
