// Stand-in for the data grid platform: the filter and ORDER BY editors above a grid.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface GridFilterAndSortingComponent {
  @NotNull JComponent getComponent();

  @NotNull GridEditorPanel getFilterPanel();

  @NotNull GridEditorPanel getSortingPanel();

  void toggleSortingPanel(boolean show);

  boolean isSortingPanelShown();
}
