// Stand-in for the data grid platform: a toolbar of its own for some grids (extension point com.intellij.database.datagrid.customGridToolbarProvider).
package com.intellij.database.datagrid;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CustomGridToolbarProvider {
  ExtensionPointName<CustomGridToolbarProvider> EP_NAME = ExtensionPointName.create("com.intellij.database.datagrid.customGridToolbarProvider");

  /** The grid's toolbar of these actions, or null where the grid takes the default one. */
  @Nullable ActionToolbar createToolbar(@NotNull DataGrid dataGrid, @NotNull String place, @NotNull ActionGroup actions);
}
