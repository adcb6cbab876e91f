/*
 * Identity data producer that builds request contexts only for query requests. Its output handler
 * turns every reported error into a thrown RuntimeException instead of passing it on.
 */
package com.intellij.database.datagrid;

import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbIdentityDataProducer extends IdentityDataProducer {
  public DbIdentityDataProducer(
    DataConsumer consumer,
    List<? extends GridColumn> columns,
    List<? extends GridRow> rows,
    int subQueryIndex,
    int resultSetIndex
  ) {
    super(consumer, columns, rows, subQueryIndex, resultSetIndex);
  }

  protected GridDataRequest.@Nullable Context createContext(@NotNull GridDataRequest gridRequest) {
    DataRequest.QueryRequest request = ObjectUtils.tryCast(gridRequest, DataRequest.QueryRequest.class);
    // Requests that are not QueryRequest instances get a null context; query requests carry their
    // own transaction marker into the context.
    return request == null ? null : new DataRequest.Context(this, createOutputHandler(), request, request.getTxMarker());
  }

  @NotNull
  private static DataRequest.OutputHandler createOutputHandler() {
    return new DataRequest.OutputHandler() {

      public void error(@NotNull DataRequest.Context context, @NotNull Throwable th) {
        // A RuntimeException is rethrown unchanged; any other Throwable, including an Error, is
        // wrapped in a new RuntimeException.
        throw th instanceof RuntimeException ? (RuntimeException)th : new RuntimeException(th);
      }

      public void error(@NotNull DataRequest.Context context, @NotNull String message) {
        throw new RuntimeException(message);
      }
    };
  }
}
