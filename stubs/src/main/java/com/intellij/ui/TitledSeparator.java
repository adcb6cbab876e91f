// Stand-in for the host platform: a label with a line after it, heading a group of fields.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TitledSeparator extends JPanel {
  private final JLabel myLabel = new JLabel();

  public TitledSeparator() {
    this("");
  }

  public TitledSeparator(String text) {
    this(text, null);
  }

  public TitledSeparator(String text, JComponent labelFor) {
    super(new GridBagLayout());
    myLabel.setText(text);
    if (labelFor != null) myLabel.setLabelFor(labelFor);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 0, 4, 4);
    add(myLabel, c);
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(new JSeparator(), c);
  }

  public String getText() {
    return myLabel.getText();
  }

  public void setText(String text) {
    myLabel.setText(text);
  }

  public JLabel getLabel() {
    return myLabel;
  }
}
