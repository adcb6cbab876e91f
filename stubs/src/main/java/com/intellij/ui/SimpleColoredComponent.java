// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;

/** A line of text fragments, each with its own attributes, after an optional icon. */
public class SimpleColoredComponent extends JPanel implements ColoredTextContainer {
  private final JLabel myIconLabel = new JLabel();
  private Insets myIpad = new Insets(1, 2, 1, 2);

  public SimpleColoredComponent() {
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    setOpaque(false);
  }

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    JLabel label = new JLabel(fragment);
    label.setFont(getFont() == null ? label.getFont() : getFont().deriveFont(attributes.getFontStyle()));
    if (attributes.getFgColor() != null) label.setForeground(attributes.getFgColor());
    add(label);
    revalidate();
  }

  public void append(String fragment, SimpleTextAttributes attributes, boolean isMainText) {
    append(fragment, attributes);
  }

  public void append(String fragment, SimpleTextAttributes attributes, Object tag) {
    append(fragment, attributes);
  }

  public void setIcon(Icon icon) {
    myIconLabel.setIcon(icon);
    if (icon == null) remove(myIconLabel);
    else if (myIconLabel.getParent() != this) add(myIconLabel, 0);
  }

  public Icon getIcon() {
    return myIconLabel.getIcon();
  }

  public void clear() {
    removeAll();
    if (myIconLabel.getIcon() != null) add(myIconLabel);
    revalidate();
    repaint();
  }

  public void setIpad(Insets ipad) {
    myIpad = ipad;
  }

  public Insets getIpad() {
    return myIpad;
  }

  public void setIconTextGap(int gap) {
    myIconLabel.setIconTextGap(gap);
  }

  public void setTransparentIconBackground(boolean transparent) {
  }

  public void setFocusBorderAroundIcon(boolean value) {
  }

  /** The text of the fragments, in order. */
  public CharSequence getCharSequence(boolean mainOnly) {
    StringBuilder sb = new StringBuilder();
    for (Component c : getComponents()) if (c instanceof JLabel l && l != myIconLabel && l.getText() != null) sb.append(l.getText());
    return sb;
  }

  @Override
  public String toString() {
    return getCharSequence(false).toString();
  }

  private boolean myIconOnTheRight;
  private final java.util.List<Object> myTags = new java.util.ArrayList<>();

  public void setIconOnTheRight(boolean iconOnTheRight) {
    myIconOnTheRight = iconOnTheRight;
  }

  public boolean isIconOnTheRight() {
    return myIconOnTheRight;
  }

  public int getFragmentCount() {
    CharSequence s = getCharSequence(false);
    return s == null || s.length() == 0 ? 0 : Math.max(1, getComponentCount());
  }

  /** The tag of the fragment at the x (the last tag appended here). */
  public Object getFragmentTagAt(int x) {
    return myTags.isEmpty() ? null : myTags.get(myTags.size() - 1);
  }

  public Object getFragmentTag(int index) {
    return index >= 0 && index < myTags.size() ? myTags.get(index) : null;
  }

  protected void rememberTag(Object tag) {
    myTags.add(tag);
  }
}
