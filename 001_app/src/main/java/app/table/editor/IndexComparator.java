/*
 * Orders items by their position in the panel's child list. An item not in the list gets index -1
 * and sorts first.
 */
package app.table.editor;

import app.config.ArraySorter;

import java.util.Comparator;

class IndexComparator implements Comparator {
  private final SettingsPanel panel;

  IndexComparator(SettingsPanel panel) {
    this.panel = panel;
  }

  public int compare(Object s1, Object s2) {
    return ArraySorter.compareInts(ItemGroup.getChildList(panel).indexOf(s1),
        ItemGroup.getChildList(panel).indexOf(s2));
  }
}
