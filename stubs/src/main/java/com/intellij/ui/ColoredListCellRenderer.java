// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.JLabel;
import java.awt.Component;
import java.awt.Insets;

/** A list cell made of text fragments, each with its own attributes. */
public abstract class ColoredListCellRenderer<T> extends SimpleColoredComponent implements ListCellRenderer<T> {
  protected final Insets ipad = new Insets(1, 2, 1, 2);

  protected ColoredListCellRenderer() {
    setOpaque(true);
  }

  protected abstract void customizeCellRenderer(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    clear();
    setIcon(null);
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    customizeCellRenderer(list, value, index, selected, hasFocus);
    return this;
  }

  /** A fragment at the given width, aligned as SwingConstants says. */
  public void append(String fragment, SimpleTextAttributes attributes, int width, int alignment) {
    append(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
    append(fragment, attributes);
  }

  /** The text of the fragments, in order. */
  public String getCharSequence() {
    StringBuilder sb = new StringBuilder();
    for (Component c : getComponents()) if (c instanceof JLabel l) sb.append(l.getText());
    return sb.toString();
  }
}
