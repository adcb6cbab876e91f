// Stand-in for the host platform: a component with a label before it.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledComponent<C extends JComponent> extends JPanel {
  private final JLabel myLabel = new JLabel();
  private final C myComponent;

  private LabeledComponent(C component, String text, String labelPlacement) {
    super(new BorderLayout(8, 0));
    myComponent = component;
    setText(text);
    myLabel.setLabelFor(component);
    add(myLabel, labelPlacement);
    add(component, BorderLayout.CENTER);
  }

  public static <C extends JComponent> LabeledComponent<C> create(C component, String text) {
    return new LabeledComponent<>(component, text, BorderLayout.NORTH);
  }

  public static <C extends JComponent> LabeledComponent<C> create(C component, String text, String labelPlacement) {
    return new LabeledComponent<>(component, text, labelPlacement);
  }

  public C getComponent() {
    return myComponent;
  }

  public String getText() {
    return myLabel.getText();
  }

  public void setText(String text) {
    myLabel.setText(text);
  }

  /** Lines the label up with the anchor's width. */
  public void setAnchor(JComponent anchor) {
    myLabel.setPreferredSize(anchor == null ? null : new java.awt.Dimension(anchor.getPreferredSize().width, myLabel.getPreferredSize().height));
  }
}
