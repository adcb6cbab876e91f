// Stand-in for the data grid platform: an editor factory of cells whose text is in a format (a Formatter): the text parses into the
// value, the value shows as its text; its editors are text fields.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.openapi.project.Project;
import com.intellij.util.textCompletion.TextCompletionProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.ParseException;
import java.util.EventObject;

public abstract class FormatBasedGridCellEditorFactory implements GridCellEditorFactory {
  protected abstract @NotNull Formatter getFormatInner(@NotNull GridCellRequest<GridRow, GridColumn> request);

  /** The text parsed in the cell's format; a text not in it fails (IllegalArgumentException) and sets nothing. */
  @Override
  public @NotNull ValueParser getValueParser(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    Formatter format = getFormatInner(request);
    return (text, document) -> {
      try {
        return format.parse(text);
      }
      catch (ParseException e) {
        throw new IllegalArgumentException(e.getMessage(), e);
      }
    };
  }

  public @NotNull ValueFormatter getValueFormatter(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    Formatter format = getFormatInner(request);
    return value -> value == null || value instanceof ReservedCellValue ? "" : format.format(value);
  }

  /** The editor of the cell (its text the cell's value in the format). */
  public @NotNull FormatBasedGridCellEditor createEditor(@NotNull Project project, @NotNull GridCellRequest<GridRow, GridColumn> request,
                                                         @Nullable EventObject initiator) {
    return createEditorImpl(project, request, getFormatInner(request), ReservedCellValue.NULL, initiator, null, getValueParser(request),
                            getValueFormatter(request));
  }

  protected @NotNull FormatBasedGridCellEditor createEditorImpl(@NotNull Project project,
                                                                @NotNull GridCellRequest<GridRow, GridColumn> request,
                                                                @NotNull Formatter format,
                                                                @Nullable ReservedCellValue nullValue,
                                                                EventObject initiator,
                                                                @Nullable TextCompletionProvider provider,
                                                                @NotNull ValueParser valueParser,
                                                                @NotNull ValueFormatter valueFormatter) {
    return new FormatBasedGridCellEditor(project, request, format, nullValue, initiator, provider, valueParser, valueFormatter);
  }
}
