// Stand-in for the data grid platform: writes the rows of a result in a format (CSV, JSON, SQL...) as they arrive.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface DataExtractor {
  @NotNull String getFileExtension();

  /** Starts writing a result of the columns to out: the rows follow through the extraction's addData. */
  @NotNull Extraction startExtraction(@NotNull Out out, @NotNull List<? extends GridColumn> allColumns, @NotNull String query,
                                      @NotNull ExtractionConfig config, int @NotNull ... selectedColumns);

  /** One result being written. */
  interface Extraction {
    void addData(@NotNull List<? extends GridRow> rows);

    void complete();
  }
}
