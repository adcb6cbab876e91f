// Stand-in for the host platform: a list of elements with check boxes.
package com.intellij.ide.util;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ElementsChooser<T> extends JPanel {
  private final DefaultListModel<T> myModel = new DefaultListModel<>();
  private final JList<T> myList = new JList<>(myModel);
  private final Set<T> myMarked = new LinkedHashSet<>();
  private final List<ElementsMarkListener<T>> myListeners = new ArrayList<>();

  public interface ElementsMarkListener<T> {
    void elementMarkChanged(T element, boolean isMarked);
  }

  public ElementsChooser(List<? extends T> elements, boolean marked) {
    super(new BorderLayout());
    for (T e : elements) {
      myModel.addElement(e);
      if (marked) myMarked.add(e);
    }
    ListCellRenderer<T> renderer = (list, value, index, selected, focus) -> {
      JCheckBox box = new JCheckBox(getItemText(value), myMarked.contains(value));
      box.setOpaque(selected);
      if (selected) box.setBackground(list.getSelectionBackground());
      javax.swing.Icon icon = getItemIcon(value);
      if (icon == null) return box;
      JPanel row = new JPanel(new BorderLayout());
      row.setOpaque(false);
      row.add(new javax.swing.JLabel(icon), BorderLayout.WEST);
      row.add(box, BorderLayout.CENTER);
      return row;
    };
    myList.setCellRenderer(renderer);
    myList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int index = myList.locationToIndex(e.getPoint());
        if (index >= 0) setElementMarked(myModel.get(index), !myMarked.contains(myModel.get(index)));
      }
    });
    add(myList, BorderLayout.CENTER);
  }

  protected String getItemText(T value) {
    return String.valueOf(value);
  }

  /** The icon shown before the item, or null. */
  protected javax.swing.Icon getItemIcon(T value) {
    return null;
  }

  public void addElementsMarkListener(ElementsMarkListener<T> listener) {
    myListeners.add(listener);
  }

  public void setElementMarked(T element, boolean marked) {
    if (marked ? myMarked.add(element) : myMarked.remove(element)) {
      for (ElementsMarkListener<T> l : myListeners) l.elementMarkChanged(element, marked);
      myList.repaint();
    }
  }

  public boolean isElementMarked(T element) {
    return myMarked.contains(element);
  }

  public List<T> getMarkedElements() {
    List<T> result = new ArrayList<>();
    for (int i = 0; i < myModel.size(); i++) if (myMarked.contains(myModel.get(i))) result.add(myModel.get(i));
    return result;
  }

  public void markElements(Collection<? extends T> elements) {
    for (T e : elements) setElementMarked(e, true);
  }

  public List<T> getElements(boolean all) {
    List<T> result = new ArrayList<>();
    for (int i = 0; i < myModel.size(); i++) result.add(myModel.get(i));
    return result;
  }

  public JList<T> getComponent() {
    return myList;
  }

  @Override
  public Component add(Component comp) {
    return super.add(comp);
  }

  public void setAllElementsMarked(boolean marked) {
    for (T element : getElements(true)) setElementMarked(element, marked);
  }

  public void invertSelection() {
    for (T element : getElements(true)) setElementMarked(element, !isElementMarked(element));
  }
}
