// Stand-in for the host platform.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Builds a form panel row by row: components, labelled components and gaps. */
public class FormBuilder {
  private final JPanel panel = new JPanel(new GridBagLayout());
  private int row;
  private int gap;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public FormBuilder addComponent(JComponent component) {
    add(component, 0, 2, 0);
    return this;
  }

  public FormBuilder addLabeledComponent(String label, JComponent component) {
    JLabel jLabel = new JLabel(label);
    jLabel.setLabelFor(component);
    add(jLabel, 0, 1, 0);
    row--;
    add(component, 1, 1, 0);
    return this;
  }

  public FormBuilder addVerticalGap(int height) {
    gap += height;
    return this;
  }

  public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
    gap += topInset;
    add(component, 0, 2, 1);
    return this;
  }

  public JPanel getPanel() {
    return panel;
  }

  private void add(JComponent component, int column, int width, double weightY) {
    GridBagConstraints c = new GridBagConstraints(column, row++, width, 1, column == 0 && width == 1 ? 0 : 1, weightY,
                                                  GridBagConstraints.NORTHWEST, weightY > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL,
                                                  new Insets(gap, 0, 0, column == 0 && width == 1 ? 8 : 0), 0, 0);
    if (column == 0) gap = 0;
    panel.add(component, c);
  }
}
