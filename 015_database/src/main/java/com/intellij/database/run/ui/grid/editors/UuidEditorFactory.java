// Stand-in for the data grid platform: the editor factory of UUID cells (a text in the 8-4-4-4-12 hex form is a java.util.UUID).
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import org.jetbrains.annotations.NotNull;

import java.util.UUID;

public final class UuidEditorFactory implements GridCellEditorFactory {
  public static final UuidEditorFactory INSTANCE = new UuidEditorFactory();

  @Override
  public @NotNull ValueParser getValueParser(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    return (text, document) -> UUID.fromString(text.trim());
  }
}
