// Stand-in for the data grid platform: what a dump request does with the rows it gets: the result set dumped goes to the extractor, its rows counted.
package com.intellij.database.dump;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class DumpRequestDelegate {
  private final int myResultSetNumber;
  private final String myQuery;
  private final ModelIndexSet<GridColumn> mySelectedColumns;
  private final DataExtractor myExtractor;
  private final Out myOut;
  private final ExtractionConfig myConfig;
  private final Consumer<Integer> myAddRowCount;
  private DataExtractor.Extraction myExtraction;
  private boolean myActive;

  public DumpRequestDelegate(int resultSetNumber, @NotNull String query, @Nullable ModelIndexSet<GridColumn> selectedColumns,
                             @NotNull DataExtractor extractor, @NotNull Out out, @Nullable String name, @NotNull ExtractionConfig config,
                             @NotNull Consumer<Integer> addRowCount) {
    myResultSetNumber = resultSetNumber;
    myQuery = query;
    mySelectedColumns = selectedColumns;
    myExtractor = extractor;
    myOut = out;
    myConfig = config;
    myAddRowCount = addRowCount;
  }

  /** The result set dumped (the one numbered so, or the first when none is) starts an extraction; others are left out. */
  public void setColumns(@NotNull GridDataRequest.Context context, int subQueryNumber, int resultSetNumber, GridColumn @NotNull [] columns,
                         int rowCount) {
    myActive = myExtraction == null && (myResultSetNumber <= 0 || resultSetNumber == myResultSetNumber);
    if (!myActive) return;
    int[] selected = mySelectedColumns == null ? new int[0] : mySelectedColumns.asArray();
    myExtraction = myExtractor.startExtraction(myOut, Arrays.asList(columns), myQuery, myConfig, selected);
  }

  public void setInReference(@NotNull GridDataRequest.Context context, @NotNull Object reference) {
  }

  public void updateColumns(@NotNull GridDataRequest.Context context, GridColumn @NotNull [] columns) {
  }

  public void setOutReferences(@NotNull GridDataRequest.Context context, @NotNull Set<Object> outReferences) {
  }

  public void addRows(@NotNull GridDataRequest.Context context, @NotNull List<? extends GridRow> rows) {
    if (!myActive || rows.isEmpty()) return;
    myExtraction.addData(rows);
    myAddRowCount.accept(rows.size());
  }

  public void afterLastRowAdded(@NotNull GridDataRequest.Context context, int total) {
    if (!myActive) return;
    myActive = false;
    myExtraction.complete();
  }
}
