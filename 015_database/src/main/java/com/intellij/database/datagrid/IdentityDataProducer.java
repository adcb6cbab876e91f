// Stand-in for the data grid platform: a producer of rows already at hand (a grid's loaded rows): a query request gets them, as the
// result set of its sub-query, as if they were read; it goes to the request itself when isolated, else to the consumer.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class IdentityDataProducer implements DataProducer {
  private final DataConsumer myConsumer;
  private final List<? extends GridColumn> myColumns;
  private final List<? extends GridRow> myRows;
  private final int mySubQueryIndex;
  private final int myResultSetIndex;

  public IdentityDataProducer(@NotNull DataConsumer consumer, @NotNull List<? extends GridColumn> columns, @NotNull List<? extends GridRow> rows,
                              int subQueryIndex, int resultSetIndex) {
    myConsumer = consumer;
    myColumns = columns;
    myRows = rows;
    mySubQueryIndex = subQueryIndex;
    myResultSetIndex = resultSetIndex;
  }

  /** The context the rows are reported in; null for a request this producer doesn't answer. */
  protected @Nullable GridDataRequest.Context createContext(@NotNull GridDataRequest request) {
    return request instanceof DataRequest r ? DataRequest.newContext(r.getOwner(), this, "") : null;
  }

  @Override
  public void processRequest(@NotNull GridDataRequest request) {
    try {
      GridDataRequest.Context context = createContext(request);
      if (context != null) {
        DataConsumer consumer = request instanceof DataRequest.IsolatedQueryRequest isolated ? isolated : myConsumer;
        consumer.setColumns(context, mySubQueryIndex, myResultSetIndex, myColumns.toArray(new GridColumn[0]), 1);
        consumer.addRows(context, myRows);
        consumer.afterLastRowAdded(context, myRows.size());
      }
      request.getPromise().setResult(null);
    }
    catch (RuntimeException e) {
      request.getPromise().setError(e);
    }
  }
}
