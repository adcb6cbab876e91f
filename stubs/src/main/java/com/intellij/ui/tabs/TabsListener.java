// Stand-in for the host platform: hears tabs get selected and removed.
package com.intellij.ui.tabs;

public interface TabsListener {
  default void selectionChanged(TabInfo oldSelection, TabInfo newSelection) {}

  default void beforeSelectionChanged(TabInfo oldSelection, TabInfo newSelection) {}

  default void tabRemoved(TabInfo tabToRemove) {}

  default void tabsMoved() {}
}
