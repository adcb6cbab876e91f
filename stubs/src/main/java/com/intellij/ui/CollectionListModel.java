// Stand-in for the host platform: a list model over a list of items.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionListModel<T> extends AbstractListModel<T> {
  private final List<T> myItems;

  public CollectionListModel() {
    myItems = new ArrayList<>();
  }

  public CollectionListModel(Collection<? extends T> items) {
    myItems = new ArrayList<>(items);
  }

  @SafeVarargs
  public CollectionListModel(T... items) {
    myItems = new ArrayList<>(List.of(items));
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  public void add(T item) {
    myItems.add(item);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void add(int index, T item) {
    myItems.add(index, item);
    fireIntervalAdded(this, index, index);
  }

  public void add(List<? extends T> items) {
    addAll(myItems.size(), items);
  }

  public void addAll(int index, List<? extends T> items) {
    if (items.isEmpty()) return;
    myItems.addAll(index, items);
    fireIntervalAdded(this, index, index + items.size() - 1);
  }

  public T remove(int index) {
    T item = myItems.remove(index);
    fireIntervalRemoved(this, index, index);
    return item;
  }

  public void remove(T item) {
    int index = myItems.indexOf(item);
    if (index >= 0) remove(index);
  }

  public void removeAll() {
    int size = myItems.size();
    if (size == 0) return;
    myItems.clear();
    fireIntervalRemoved(this, 0, size - 1);
  }

  public void replaceAll(List<? extends T> items) {
    removeAll();
    add(items);
  }

  public void setElementAt(T item, int index) {
    myItems.set(index, item);
    fireContentsChanged(this, index, index);
  }

  public void contentsChanged(T item) {
    int index = myItems.indexOf(item);
    if (index >= 0) fireContentsChanged(this, index, index);
  }

  public void allContentsChanged() {
    if (!myItems.isEmpty()) fireContentsChanged(this, 0, myItems.size() - 1);
  }

  public void exchangeRows(int a, int b) {
    Collections.swap(myItems, a, b);
    fireContentsChanged(this, Math.min(a, b), Math.max(a, b));
  }

  public int getElementIndex(T item) {
    return myItems.indexOf(item);
  }

  public boolean contains(T item) {
    return myItems.contains(item);
  }

  public boolean isEmpty() {
    return myItems.isEmpty();
  }

  public List<T> getItems() {
    return Collections.unmodifiableList(myItems);
  }

  public List<T> toList() {
    return new ArrayList<>(myItems);
  }

  protected List<T> getInternalList() {
    return myItems;
  }

  /** Adds an empty row (a null item) at the end. */
  public void addRow() {
    add((T)null);
  }
}
