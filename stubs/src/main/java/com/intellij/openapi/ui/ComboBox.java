// Stand-in for the host platform.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;
import java.awt.Dimension;

public class ComboBox<E> extends JComboBox<E> {
  private final int width;

  /** The least width, in characters. */
  /** Whether the popup is a plain Swing one (it always is here). */
  public void setSwingPopup(boolean swingPopup) {
  }

  public void setMinLength(int minLength) {
    java.awt.Dimension d = getMinimumSize();
    setMinimumSize(new java.awt.Dimension(Math.max(d.width, minLength * getFontMetrics(getFont()).charWidth('m')), d.height));
  }

  public ComboBox(javax.swing.ComboBoxModel<E> model) {
    this(model, -1);
  }

  public ComboBox(javax.swing.ComboBoxModel<E> model, int width) {
    super(model);
    this.width = width;
  }

  public ComboBox(int width) {
    super();
    this.width = width;
  }

  public ComboBox() {
    this.width = -1;
  }

  public ComboBox(E[] items) {
    this(items, -1);
  }

  public ComboBox(E[] items, int width) {
    super(items);
    this.width = width;
  }

  /** The combo box edits a table's cell through the editor: picking an item ends the editing with it. */
  public void registerTableCellEditor(javax.swing.CellEditor cellEditor) {
    addActionListener(e -> {
      if (isPopupVisible()) return;
      cellEditor.stopCellEditing();
    });
  }

  /** The least width of the popup list, -1 when the combo box's own width will do. */
  public int getMinimumPopupWidth() {
    return -1;
  }

  @SuppressWarnings("unchecked")
  public E getItem() {
    return (E)getSelectedItem();
  }

  public void setItem(E item) {
    setSelectedItem(item);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return width > 0 ? new Dimension(width, size.height) : size;
  }

  public void setMinimumAndPreferredWidth(int width) {
    java.awt.Dimension pref = getPreferredSize();
    setPreferredSize(new java.awt.Dimension(width, pref.height));
    java.awt.Dimension min = getMinimumSize();
    setMinimumSize(new java.awt.Dimension(width, min.height));
  }
}
