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
    label.putClientProperty(SimpleTextAttributes.class, attributes);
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
    else if (myIconLabel.getParent() != this) add(myIconLabel, myIconOnTheRight ? -1 : 0);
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

  private boolean myTransparentIconBackground;

  /** Whether the icon is painted over a background of its own (e.g. a hovered icon button). */
  public void setTransparentIconBackground(boolean transparent) {
    myTransparentIconBackground = transparent;
  }

  public boolean isTransparentIconBackground() {
    return myTransparentIconBackground;
  }

  /** Paints the icon at the x offset, centered in height (subclasses paint a background under it first). */
  protected void doPaintIcon(java.awt.Graphics2D g, Icon icon, int offset) {
    icon.paintIcon(this, g, offset + myIpad.left, (getHeight() - icon.getIconHeight()) / 2);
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
    if (myIconLabel.getParent() == this) {
      remove(myIconLabel);
      add(myIconLabel, iconOnTheRight ? -1 : 0);
    }
  }

  public boolean getIconOnTheRight() {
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

  public int getIconTextGap() {
    return myIconLabel.getIconTextGap();
  }

  public void setIconOpaque(boolean opaque) {
    myIconLabel.setOpaque(opaque);
  }

  private java.util.List<JLabel> fragmentLabels() {
    java.util.List<JLabel> labels = new java.util.ArrayList<>();
    for (Component c : getComponents()) if (c instanceof JLabel l && l != myIconLabel) labels.add(l);
    return labels;
  }

  /** The index of the fragment under the x (in this component), -2 for the icon, or -1. */
  public int findFragmentAt(int x) {
    if (getWidth() == 0) setSize(getPreferredSize());
    doLayout();
    if (myIconLabel.getParent() == this && x >= myIconLabel.getX() && x < myIconLabel.getX() + myIconLabel.getWidth()) return -2;
    java.util.List<JLabel> labels = fragmentLabels();
    for (int i = 0; i < labels.size(); i++) {
      JLabel l = labels.get(i);
      if (x >= l.getX() && x < l.getX() + l.getWidth()) return i;
    }
    return -1;
  }

  /** The fragments from the index on, with their attributes. */
  public ColoredIterator iterator(int index) {
    java.util.List<JLabel> labels = fragmentLabels();
    return new ColoredIterator() {
      private int next = Math.max(0, index);
      private JLabel current;

      @Override
      public boolean hasNext() {
        return next < labels.size();
      }

      @Override
      public String next() {
        if (!hasNext()) throw new java.util.NoSuchElementException();
        current = labels.get(next++);
        return current.getText();
      }

      @Override
      public String getFragment() {
        return current == null ? null : current.getText();
      }

      @Override
      public SimpleTextAttributes getTextAttributes() {
        Object a = current == null ? null : current.getClientProperty(SimpleTextAttributes.class);
        return a instanceof SimpleTextAttributes attributes ? attributes : SimpleTextAttributes.REGULAR_ATTRIBUTES;
      }
    };
  }

  /** Walks the fragments of the component. */
  public interface ColoredIterator extends java.util.Iterator<String> {
    String getFragment();

    SimpleTextAttributes getTextAttributes();
  }

  /** The padding other components copy to line up with this one's text. */
  public final javax.swing.border.Border myBorder = javax.swing.BorderFactory.createEmptyBorder(1, 2, 1, 2);
}
