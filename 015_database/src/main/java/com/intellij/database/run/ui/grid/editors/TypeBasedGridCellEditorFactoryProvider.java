/*
 * Supplies a grid cell editor factory for a given grid and type value, or null when none fits.
 */
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.DataGrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeBasedGridCellEditorFactoryProvider<T> {
  @Nullable
  FactoryWithDomainSupport getEditorFactory(@NotNull DataGrid grid, @NotNull T type);
}
