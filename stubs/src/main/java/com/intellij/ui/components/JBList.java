// Stand-in for the host platform: a list that shows a text while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.util.Collection;

public class JBList<E> extends JList<E> implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText(this);

  public JBList() {
    super(new DefaultListModel<>());
  }

  public JBList(ListModel<E> model) {
    super(model);
  }

  @SafeVarargs
  public JBList(E... items) {
    super(items);
  }

  public JBList(Collection<? extends E> items) {
    this(createDefaultListModel(items));
  }

  public static <T> DefaultListModel<T> createDefaultListModel(Collection<? extends T> items) {
    DefaultListModel<T> model = new DefaultListModel<>();
    for (T item : items) model.addElement(item);
    return model;
  }

  @Override
  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public boolean isEmpty() {
    return getModel().getSize() == 0;
  }

  public void setExpandableItemsEnabled(boolean enabled) {}

  public void installCellRenderer(javax.swing.ListCellRenderer<? super E> renderer) {
    setCellRenderer(renderer);
  }

  public void setEmptyText(String text) {
    getEmptyText().setText(text);
  }
}
