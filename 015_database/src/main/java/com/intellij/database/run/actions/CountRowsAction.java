package com.intellij.database.run.actions;

import com.intellij.concurrency.AsyncFutureResult;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.util.DbImplUtilCore;
import org.jetbrains.annotations.NotNull;

import java.sql.ResultSet;
import java.sql.Statement;

/** Counting the rows of a grid's query on its data source. */
public final class CountRowsAction {
  private CountRowsAction() {
  }

  /** The count of the rows the grid's query gives, counted by the server on the grid's connection (failed: the error). */
  public static @NotNull AsyncFutureResult<Long> countRows(@NotNull DataGrid grid) {
    AsyncFutureResult<Long> result = new AsyncFutureResult<>();
    String query = DataGridUtil.getQueryText(grid);
    DatabaseGridDataHookUp hookUp = DataGridUtil.getDatabaseHookUp(grid);
    if (query == null || hookUp == null) {
      result.completeExceptionally(new IllegalStateException("the grid has no query"));
      return result;
    }
    String count = DmlUtilKt.dmlGenerator(DataGridUtil.getDbms(grid))
      .generate(DmlTaskKt.wrapInSelect(query, grid.getProject()).countAll().build(DbImplUtilCore.createBuilderForUIExec(DataGridUtil.getDbms(grid), null)))
      .getStatement();
    hookUp.getMessageBus().getDataProducer().processRequest(new DataRequest.RawRequest(hookUp) {
      @Override
      public void processRaw(Context context, DatabaseConnectionCore connection) {
        try (Statement statement = connection.getRemoteConnection().getJdbcConnection().createStatement();
             ResultSet rows = statement.executeQuery(count)) {
          result.complete(rows.next() ? rows.getLong(1) : 0L);
        }
        catch (Exception e) {
          result.completeExceptionally(e);
        }
      }
    });
    return result;
  }
}
