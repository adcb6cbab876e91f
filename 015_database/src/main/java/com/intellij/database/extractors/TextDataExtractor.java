// Stand-in for the data grid platform: an extractor of text: a header, a piece of text a row, a footer, of the chosen columns.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class TextDataExtractor implements DataExtractor {
  protected final ObjectFormatter myFormatter;
  private final String myExtension;

  protected TextDataExtractor(@NotNull ObjectFormatter formatter, @NotNull String extension) {
    myFormatter = formatter;
    myExtension = extension;
  }

  @Override
  public @NotNull String getFileExtension() {
    return myExtension;
  }

  @Override
  public @NotNull Extraction startExtraction(@NotNull Out out, @NotNull List<? extends GridColumn> allColumns, @NotNull String query,
                                             @NotNull ExtractionConfig config, int @NotNull ... selectedColumns) {
    List<GridColumn> columns = new ArrayList<>();
    for (GridColumn column : allColumns) {
      if (selectedColumns.length == 0 || contains(selectedColumns, column.getColumnNumber())) columns.add(column);
    }
    header(out, columns, config);
    return new Extraction() {
      private int myCount;

      @Override
      public void addData(@NotNull List<? extends GridRow> rows) {
        for (GridRow row : rows) row(out, columns, row, myCount++);
      }

      @Override
      public void complete() {
        footer(out, columns, myCount);
      }
    };
  }

  protected void header(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull ExtractionConfig config) {
  }

  /** Writes the row, the index-th of the result. */
  protected abstract void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index);

  protected void footer(@NotNull Out out, @NotNull List<GridColumn> columns, int rowCount) {
  }

  /** The value's text as the grid shows it; null for NULL. */
  protected @Nullable String text(@NotNull GridColumn column, @NotNull GridRow row) {
    Object value = column.getValue(row);
    return value == null ? null : myFormatter.objectToString(value, column, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY));
  }

  /** The text of a number or a truth value, which formats that quote text write bare; null for other values. */
  protected static @Nullable String bare(@Nullable Object value) {
    if (value instanceof java.math.BigDecimal d) return d.toPlainString();
    return value instanceof Number || value instanceof Boolean ? value.toString() : null;
  }

  private static boolean contains(int @NotNull [] numbers, int number) {
    for (int n : numbers) if (n == number) return true;
    return false;
  }
}
