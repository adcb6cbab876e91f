// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.JComboBox;
import java.util.Locale;

/** Typing in a combo box selects the first item whose text starts with what was typed (reset after a second's pause). */
public final class ComboboxSpeedSearch {
  private final StringBuilder myTyped = new StringBuilder();
  private long myLastTyped;

  private ComboboxSpeedSearch() {}

  public static ComboboxSpeedSearch installOn(JComboBox<?> comboBox) {
    ComboboxSpeedSearch search = new ComboboxSpeedSearch();
    comboBox.setKeySelectionManager((key, model) -> {
      long now = System.currentTimeMillis();
      if (now - search.myLastTyped > 1000) search.myTyped.setLength(0);
      search.myLastTyped = now;
      search.myTyped.append(key);
      String prefix = search.myTyped.toString().toLowerCase(Locale.ROOT);
      for (int i = 0; i < model.getSize(); i++) {
        Object item = model.getElementAt(i);
        if (item != null && item.toString().toLowerCase(Locale.ROOT).startsWith(prefix)) return i;
      }
      return -1;
    });
    return search;
  }
}
