// Stand-in for the data grid platform: makes the formatter creators of the grids (and of import targets) it applies to; the grid
// asks the registered ones (com.intellij.database.formatterCreatorProvider) before its default.
package com.intellij.database.datagrid;

import com.intellij.database.extractors.FormatterCreator;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

public interface FormatterCreatorProvider {
  ExtensionPointName<FormatterCreatorProvider> EP_NAME = ExtensionPointName.create("com.intellij.database.formatterCreatorProvider");

  boolean isApplicable(@NotNull CoreGrid<GridRow, GridColumn> grid);

  boolean isApplicable(@NotNull FormatterCreatorTarget importTarget);

  /** The creators of grids: one function for a run of grids, which may share creators. */
  @NotNull Function<@NotNull CoreGrid<GridRow, GridColumn>, @NotNull FormatterCreator> createCache();

  @NotNull FormatterCreator create(@NotNull FormatterCreatorTarget importTarget);
}
