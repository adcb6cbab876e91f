package com.intellij.database.util;

import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DelegatingDataConsumer;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Set;

/** Helpers joining the data bus of requests to grids. */
public class DataBusGridUtil {
  /**
   * A consumer that hands each result on to the handler on the UI thread, in the order they came, and drops those
   * that arrive after the parent is disposed.
   */
  public static @NotNull DataConsumer createEDTSafeWrapper(@NotNull DataConsumer handler, @NotNull Disposable disposableParent) {
    return new DelegatingDataConsumer(handler) {
      private void onEdt(@NotNull Runnable r) {
        if (Disposer.isDisposed(disposableParent)) return;
        ApplicationManager.getApplication().invokeLater(r, o -> Disposer.isDisposed(disposableParent));
      }

      @Override
      public void setColumns(GridDataRequest.@NotNull Context context, int subQueryIndex, int resultSetIndex,
                             GridColumn @NotNull [] columns, int firstRowNumber) {
        onEdt(() -> super.setColumns(context, subQueryIndex, resultSetIndex, columns, firstRowNumber));
      }

      @Override
      public void updateColumns(GridDataRequest.@NotNull Context context, GridColumn @NotNull [] columns) {
        onEdt(() -> super.updateColumns(context, columns));
      }

      @Override
      public void addRows(GridDataRequest.@NotNull Context context, @NotNull List<? extends GridRow> rows) {
        List<? extends GridRow> copy = List.copyOf(rows);
        onEdt(() -> super.addRows(context, copy));
      }

      @Override
      public void afterLastRowAdded(GridDataRequest.@NotNull Context context, int total) {
        onEdt(() -> super.afterLastRowAdded(context, total));
      }

      @Override
      public void setInReference(GridDataRequest.@NotNull Context context, @NotNull Object reference) {
        onEdt(() -> super.setInReference(context, reference));
      }

      @Override
      public void setOutReferences(GridDataRequest.@NotNull Context context, @NotNull Set<Object> references) {
        onEdt(() -> super.setOutReferences(context, references));
      }
    };
  }
}
