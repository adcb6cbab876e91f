// Stand-in for the host platform: a link that opens a menu of items and hands the chosen one on.
package com.intellij.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.util.List;

public class DropDownLink<T> extends ActionLink {
  public DropDownLink(String text, List<? extends T> items, Function1<? super T, Unit> onSelect) {
    super(text);
    addActionListener(e -> {
      JPopupMenu menu = new JPopupMenu();
      for (T item : items) {
        JMenuItem menuItem = new JMenuItem(String.valueOf(item));
        menuItem.addActionListener(event -> onSelect.invoke(item));
        menu.add(menuItem);
      }
      menu.show(this, 0, getHeight());
    });
  }
}
