// Stand-in for the data grid platform: a consumer that passes everything on to another one.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Set;

public class DelegatingDataConsumer implements DataConsumer {
  protected final DataConsumer myDelegate;

  public DelegatingDataConsumer(@NotNull DataConsumer delegate) {
    myDelegate = delegate;
  }

  /** Whether results of requests of this owner go to this consumer at all. */
  public boolean accepts(DataRequest.Owner requester) {
    return true;
  }

  @Override
  public void setColumns(GridDataRequest.@NotNull Context context, int subQueryIndex, int resultSetIndex, GridColumn @NotNull [] columns, int firstRowNumber) {
    myDelegate.setColumns(context, subQueryIndex, resultSetIndex, columns, firstRowNumber);
  }

  @Override
  public void updateColumns(GridDataRequest.@NotNull Context context, GridColumn @NotNull [] columns) {
    myDelegate.updateColumns(context, columns);
  }

  @Override
  public void addRows(GridDataRequest.@NotNull Context context, @NotNull List<? extends GridRow> rows) {
    myDelegate.addRows(context, rows);
  }

  @Override
  public void afterLastRowAdded(GridDataRequest.@NotNull Context context, int total) {
    myDelegate.afterLastRowAdded(context, total);
  }

  @Override
  public void setInReference(GridDataRequest.@NotNull Context context, @NotNull Object reference) {
    myDelegate.setInReference(context, reference);
  }

  @Override
  public void setOutReferences(GridDataRequest.@NotNull Context context, @NotNull Set<Object> references) {
    myDelegate.setOutReferences(context, references);
  }
}
