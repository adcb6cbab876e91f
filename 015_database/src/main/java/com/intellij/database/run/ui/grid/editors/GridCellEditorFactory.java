// Stand-in for the data grid platform: makes the editor of a kind of cell, and the value its text stands for.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridCellEditorFactory {
  /** Turns a text typed into a cell into the cell's value. */
  interface ValueParser {
    @Nullable Object parse(@NotNull String text, @Nullable Document document);
  }

  @NotNull ValueParser getValueParser(@NotNull GridCellRequest<GridRow, GridColumn> request);
}
