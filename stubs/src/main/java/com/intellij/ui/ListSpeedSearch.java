// Stand-in for the host platform: speed search over the items of a list, by their text.
package com.intellij.ui;

import javax.swing.JCheckBox;
import javax.swing.JList;

public class ListSpeedSearch<T> extends SpeedSearchBase<JList<T>> {
  public ListSpeedSearch(JList<T> list) {
    super(list);
  }

  public static <T> ListSpeedSearch<T> installOn(JList<T> list) {
    ListSpeedSearch<T> search = new ListSpeedSearch<>(list);
    search.setupListeners();
    return search;
  }

  @Override
  protected int getSelectedIndex() {
    return myComponent.getSelectedIndex();
  }

  @Override
  protected Object[] getAllElements() {
    Object[] items = new Object[myComponent.getModel().getSize()];
    for (int i = 0; i < items.length; i++) items[i] = myComponent.getModel().getElementAt(i);
    return items;
  }

  @Override
  protected String getElementText(Object element) {
    return element instanceof JCheckBox box ? box.getText() : String.valueOf(element);
  }

  @Override
  protected void selectElement(Object element, String selectedText) {
    for (int i = 0; i < myComponent.getModel().getSize(); i++) {
      if (myComponent.getModel().getElementAt(i) == element) {
        myComponent.setSelectedIndex(i);
        myComponent.ensureIndexIsVisible(i);
      }
    }
  }
}
