// Stand-in for the host platform: a combo box model that keeps its items sorted.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  private final Comparator<? super T> myComparator;
  private final List<T> myItems = new ArrayList<>();
  private T mySelected;

  public SortedComboBoxModel(Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  public void add(T item) {
    myItems.add(item);
    myItems.sort(myComparator);
    fireContentsChanged(this, 0, myItems.size());
  }

  public void setAll(Collection<? extends T> items) {
    myItems.clear();
    myItems.addAll(items);
    myItems.sort(myComparator);
    fireContentsChanged(this, 0, myItems.size());
  }

  public void clear() {
    myItems.clear();
    fireContentsChanged(this, 0, 0);
  }

  public List<T> getItems() {
    return new ArrayList<>(myItems);
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setSelectedItem(Object item) {
    mySelected = (T)item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public T getSelectedItem() {
    return mySelected;
  }
}
