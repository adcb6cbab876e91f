// Stand-in for the data grid platform: runs an extractor over rows and columns.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class GridExtractorsUtilCore {
  private GridExtractorsUtilCore() {
  }

  public static void extract(@NotNull Out out, @NotNull List<? extends GridColumn> columns, @NotNull HtmlValuesExtractor extractor,
                             @NotNull List<? extends GridRow> rows, int @NotNull [] columnNumbers) {
    extractor.extract(out, columns, rows, columnNumbers);
  }
}
