// Stand-in for the host platform: a combo box model over a list of items.
package com.intellij.ui;

import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionComboBoxModel<T> extends CollectionListModel<T> implements ComboBoxModel<T> {
  protected T mySelection;

  public CollectionComboBoxModel() {
    super();
  }

  public CollectionComboBoxModel(List<T> items) {
    this(items, items.isEmpty() ? null : items.get(0));
  }

  public CollectionComboBoxModel(List<T> items, T selection) {
    super(items);
    mySelection = selection;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setSelectedItem(Object item) {
    if (java.util.Objects.equals(mySelection, item)) return;
    mySelection = (T)item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public Object getSelectedItem() {
    return mySelection;
  }

  public T getSelected() {
    return mySelection;
  }

  public void update() {
    fireContentsChanged(this, -1, -1);
  }
}
