// Stand-in for the data grid platform: makes the editor of a kind of cell, and the value its text stands for.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridCellEditorFactory {
  /** The registered factories: a cell is edited by the one most suitable to it (GridCellEditorFactoryProvider.provideEditorFactory). */
  ExtensionPointName<GridCellEditorFactory> EP_NAME = ExtensionPointName.create("com.intellij.database.datagrid.cellEditorFactory");

  /** Turns a text typed into a cell into the cell's value. */
  interface ValueParser {
    @Nullable Object parse(@NotNull String text, @Nullable Document document);
  }

  /** Turns a cell's value into the text its editor shows. */
  interface ValueFormatter {
    @NotNull String format(@Nullable Object value);
  }

  /** How well the factory suits the cell: 0 not at all; the highest wins. */
  default int getSuitability(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    return 0;
  }

  @NotNull ValueParser getValueParser(@NotNull GridCellRequest<GridRow, GridColumn> request);
}
