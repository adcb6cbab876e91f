/*
 * Represents one dump query as an isolated query request whose result callbacks are all handed to
 * a DumpRequestDelegate. The delegate is created once in the constructor from the constraints'
 * result-set number, the query, column selection, extractor, output, name, config and row-count
 * callback. Each overridden callback forwards its arguments unchanged, so the delegate sees
 * setColumns, addRows and afterLastRowAdded in whatever order the data producer calls them.
 */
package com.intellij.database.dump;

import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.util.Out;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DumpRequest extends DataRequest.IsolatedQueryRequest {

  /**
   * Protected and final, so subclasses such as the anonymous one built by DatabaseViewHandler
   * reach the one delegate that serves the whole request.
   */
  protected final DumpRequestDelegate myDelegate;

  public DumpRequest(@NotNull DataRequest.Owner owner,
                     @NotNull String query,
                     @NotNull DataRequest.Constraints constraints,
                     @Nullable ModelIndexSet<GridColumn> selectedColumns,
                     @NotNull DataExtractor extractor,
                     @NotNull Out out,
                     @Nullable String name,
                     @NotNull ExtractionConfig config,
                     @NotNull Consumer<Integer> addRowCount) {
    // The superclass receives the owner, query and constraints, while the delegate takes its
    // result-set number from those same constraints, so both work from one value.
    super(owner, query, constraints, null);
    myDelegate = new DumpRequestDelegate(constraints.resultSetNumber, query, selectedColumns, extractor, out, name, config, addRowCount);
  }

  @Override
  public void setColumns(@NotNull GridDataRequest.Context context,
                         int subQueryNumber,
                         int resultSetNumber,
                         GridColumn @NotNull [] columns,
                         int rowCount) {
    myDelegate.setColumns(context, subQueryNumber, resultSetNumber, columns, rowCount);
  }

  @Override
  public void setInReference(@NotNull GridDataRequest.Context context, @NotNull Object reference) {
    myDelegate.setInReference(context, reference);
  }

  @Override
  public void updateColumns(@NotNull GridDataRequest.Context context, GridColumn @NotNull [] columns) {
    myDelegate.updateColumns(context, columns);
  }

  @Override
  public void setOutReferences(@NotNull GridDataRequest.Context context, @NotNull Set<Object> outReferences) {
    myDelegate.setOutReferences(context, outReferences);
  }

  @Override
  public void addRows(@NotNull GridDataRequest.Context context, @NotNull List<? extends GridRow> rows) {
    myDelegate.addRows(context, rows);
  }

  @Override
  public void afterLastRowAdded(@NotNull GridDataRequest.Context context, int total) {
    myDelegate.afterLastRowAdded(context, total);
  }
}
