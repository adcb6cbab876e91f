// Stand-in for the host platform: a list of items, each shown as a check box; a click or the space key checks or unchecks it.
package com.intellij.ui;

import com.intellij.ui.components.JBList;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CheckBoxList<T> extends JBList<JCheckBox> {
  private final DefaultListModel<JCheckBox> myModel;
  private final List<T> myItems = new ArrayList<>();
  private CheckBoxListListener myListener;

  public CheckBoxList(DefaultListModel<JCheckBox> model) {
    super(model);
    myModel = model;
    setCellRenderer(new ListCellRenderer<>() {
      @Override
      public Component getListCellRendererComponent(JList<? extends JCheckBox> list, JCheckBox box, int index, boolean selected, boolean focus) {
        box.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        box.setEnabled(list.isEnabled());
        return box;
      }
    });
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int index = locationToIndex(e.getPoint());
        if (index >= 0 && isEnabled()) toggle(index);
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectedIndex() >= 0 && isEnabled()) toggle(getSelectedIndex());
      }
    });
  }

  /** Shows the items, unchecked, each with the converter's text. */
  public void setItems(List<? extends T> items, Function<? super T, String> converter) {
    myModel.clear();
    myItems.clear();
    for (T item : items) {
      myItems.add(item);
      myModel.addElement(new JCheckBox(converter.apply(item)));
    }
  }

  public int getItemsCount() {
    return myItems.size();
  }

  public T getItemAt(int index) {
    return index >= 0 && index < myItems.size() ? myItems.get(index) : null;
  }

  public List<T> getAllItems() {
    return new ArrayList<>(myItems);
  }

  public boolean isItemSelected(T item) {
    int index = myItems.indexOf(item);
    return index >= 0 && myModel.get(index).isSelected();
  }

  public void setItemSelected(T item, boolean selected) {
    int index = myItems.indexOf(item);
    if (index >= 0) setChecked(index, selected);
  }

  public void setCheckBoxListListener(CheckBoxListListener listener) {
    myListener = listener;
  }

  private void toggle(int index) {
    setChecked(index, !myModel.get(index).isSelected());
  }

  private void setChecked(int index, boolean selected) {
    JCheckBox box = myModel.get(index);
    if (box.isSelected() == selected) return;
    box.setSelected(selected);
    repaint();
    if (myListener != null) myListener.checkBoxSelectionChanged(index, selected);
  }
}
