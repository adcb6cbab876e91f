// Stand-in for the data grid platform: a hook-up whose data comes over a data bus: its loader sends query requests to the
// bus's producer and takes the columns and rows the producer sends back.
package com.intellij.database.datagrid;

import com.intellij.database.DataBus;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class DataBusGridDataHookUp extends GridDataHookUpBase implements DataRequest.OwnerEx {
  /** Whether two values of a column are the same (to know if a cell was changed). */
  public interface ValuesEquality {
    boolean areEqual(@Nullable Object v1, @Nullable Object v2, @Nullable GridColumn column);
  }

  /** Pending edits of a grid's rows. */
  public static class MutationsStorage {
    private final DataGridListModel myModel;
    private final java.util.Map<Long, Object> myChanges = new java.util.HashMap<>();

    public MutationsStorage(@NotNull DataGridListModel model) {
      myModel = model;
    }

    public @NotNull DataGridListModel getModel() {
      return myModel;
    }

    public void set(int row, int column, @Nullable Object value) {
      myChanges.put(((long)row << 32) | column, value);
    }

    public boolean hasChanges() {
      return !myChanges.isEmpty();
    }

    public void clear() {
      myChanges.clear();
    }
  }

  private DataBus.Consuming myBus;
  private DataBus.Consuming myParentBus;
  protected final ValuesEquality myEquality;
  protected final MutationsStorage myMutations;
  private DataBusLoader myLoader;
  private volatile String myQueryText;
  private int mySubQueryIndex = 1;
  private int myResultSetIndex = 1;
  private volatile int myBusyCount;
  private volatile DataRequest.TxMarker myCurrentTx;

  public DataBusGridDataHookUp(@NotNull Project project, @NotNull DataBus.Consuming bus, @NotNull ValuesEquality equality,
                               @Nullable Function<? super DataGridListModel, ? extends MutationsStorage> mutationsStorage) {
    super(project, new DataGridListModel((o1, o2) -> equality.areEqual(o1, o2, null)));
    myEquality = equality;
    myMutations = mutationsStorage == null ? null : mutationsStorage.apply(myModel);
    setMessageBus(bus);
  }

  /** Listens on this bus (only to the requests of this hook-up). */
  protected void setMessageBus(@NotNull DataBus.Consuming bus) {
    if (myParentBus != null && myLoader != null) myParentBus.removeConsumer(myLoader);
    myParentBus = bus;
    myBus = bus.filterFor(this);
    myBus.addConsumer(getLoader());
  }

  @Override
  public @NotNull DataBus.Consuming getMessageBus() {
    return myBus;
  }

  protected @NotNull DataBusLoader createLoader() {
    return new DataBusLoader(this);
  }

  @Override
  public @NotNull DataBusLoader getLoader() {
    if (myLoader == null) myLoader = createLoader();
    return myLoader;
  }

  @Override
  public int getBusyCount() {
    return myBusyCount;
  }

  public @Nullable String getQueryText() {
    return myQueryText;
  }

  public void setQueryText(@Nullable String text) {
    myQueryText = text;
  }

  /** The query without the page limits (for an export of all rows); null when there is none. */
  public @Nullable String getUnlimitedQueryText(boolean estimateOnly) {
    return myQueryText;
  }

  public boolean isUnlimitedQueryTextNull(boolean estimateOnly) {
    return getUnlimitedQueryText(estimateOnly) == null;
  }

  @Override
  public @NotNull DataRequest.TxMarker getCurrentTx() {
    DataRequest.TxMarker tx = myCurrentTx;
    return tx != null ? tx : DataRequest.OwnerEx.super.getCurrentTx();
  }

  /** The transaction the hook-up's requests run in (as the last request's context had it). */
  public void setCurrentTx(@NotNull DataRequest.TxMarker tx) {
    myCurrentTx = tx;
  }

  public int getSubQueryIndex() {
    return mySubQueryIndex;
  }

  public int getResultSetIndex() {
    return myResultSetIndex;
  }

  public void setResultSetIndices(int subQueryIndex, int resultSetIndex) {
    mySubQueryIndex = subQueryIndex;
    myResultSetIndex = resultSetIndex;
  }

  public @Nullable DasObject getDatabaseTable() {
    return null;
  }

  public @Nullable DasColumn getDatabaseColumn(@Nullable GridColumn column) {
    return null;
  }

  /** The DBMS of the data (unknown here; database hook-ups know theirs). */
  public @NotNull com.intellij.database.Dbms getDbms() {
    return com.intellij.database.Dbms.UNKNOWN;
  }

  /** The data source of the data (none here). */
  public @Nullable com.intellij.database.psi.DbDataSource getDataSource() {
    return null;
  }

  public @Nullable DasObject getDatabaseObject(@Nullable GridRow row) {
    return null;
  }

  @Override
  public void dispose() {
    if (myParentBus != null && myLoader != null) myParentBus.removeConsumer(myLoader);
    super.dispose();
  }

  /** Sends the query of the current page and takes the columns and rows of its result. */
  public static class DataBusLoader implements GridLoader, DataConsumer {
    protected final DataBusGridDataHookUp myHookUp;
    private int myOffset;
    private int myLoadedRows;

    public DataBusLoader(@NotNull DataBusGridDataHookUp hookUp) {
      myHookUp = hookUp;
    }

    /** The text of the query of a page; null when there is nothing to query. */
    protected @Nullable String createQueryText(@NotNull GridRequestSource source) {
      return myHookUp.getQueryText();
    }

    protected void doLoad(@NotNull GridRequestSource source, int offset) {
      String query = createQueryText(source);
      if (query == null) {
        myHookUp.notifyRequestFinished(source, true);
        return;
      }
      myHookUp.setQueryText(query);
      myOffset = offset;
      int pageSize = myHookUp.getPageModel().getPageSize();
      DataRequest.QueryRequest request = new DataRequest.QueryRequest(myHookUp, query, DataRequest.newConstraints(offset, pageSize, 0, 0, 0), null);
      myHookUp.myBusyCount++;
      request.getPromise().onProcessed(v -> {
        myHookUp.myBusyCount--;
        boolean success = request.getPromise().isSucceeded();
        int end = offset + myLoadedRows;
        boolean last = pageSize <= 0 || myLoadedRows < pageSize;
        myHookUp.getPageModel().update(offset + 1, end, last ? end : end + 1, last);
        myHookUp.notifyRequestFinished(source, success);
      });
      request.getPromise().onError(t -> myHookUp.notifyRequestError(source, ErrorInfo.create(t)));
      myHookUp.getMessageBus().getDataProducer().processRequest(request);
    }

    @Override public void reloadCurrentPage(@NotNull GridRequestSource source) { doLoad(source, myOffset); }

    @Override
    public void loadNextPage(@NotNull GridRequestSource source) {
      int size = myHookUp.getPageModel().getPageSize();
      doLoad(source, size <= 0 ? 0 : myOffset + size);
    }

    @Override
    public void loadPreviousPage(@NotNull GridRequestSource source) {
      int size = myHookUp.getPageModel().getPageSize();
      doLoad(source, size <= 0 ? 0 : Math.max(0, myOffset - size));
    }

    @Override
    public void loadLastPage(@NotNull GridRequestSource source) {
      long total = myHookUp.getPageModel().getTotalRowCount();
      int size = myHookUp.getPageModel().getPageSize();
      String query = createQueryText(source);
      if (size <= 0 || query == null || myHookUp.getPageModel().isTotalRowCountPrecise()) {
        doLoad(source, size <= 0 ? 0 : (int)Math.max(0, total - size));
        return;
      }
      // the page model knows the rows up to the loaded page only: the query's rows are counted on the server
      long[] count = {total};
      DataRequest.RawRequest request = new DataRequest.RawRequest(myHookUp) {
        @Override
        public void processRaw(@Nullable DataRequest.Context context, @Nullable DatabaseConnectionCore connection) throws Exception {
          try (Statement statement = Objects.requireNonNull(connection).getRemoteConnection().getJdbcConnection().createStatement();
               ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM (" + query + ") counted")) {
            if (rs.next()) count[0] = rs.getLong(1);
          }
        }
      };
      myHookUp.myBusyCount++;
      request.getPromise().onProcessed(v -> onEdt(() -> {
        doLoad(source, (int)Math.max(0, count[0] - size));
        myHookUp.myBusyCount--;
      }));
      request.getPromise().onError(t -> myHookUp.notifyRequestError(source, ErrorInfo.create(t)));
      myHookUp.getMessageBus().getDataProducer().processRequest(request);
    }

    @Override public void loadFirstPage(@NotNull GridRequestSource source) { doLoad(source, 0); }

    @Override public void load(@NotNull GridRequestSource source, int offset) { doLoad(source, offset); }

    private void onEdt(@NotNull Runnable r) {
      ApplicationManager.getApplication().invokeLater(r);
    }

    @Override
    public void setColumns(GridDataRequest.@NotNull Context context, int subQueryIndex, int resultSetIndex, GridColumn @NotNull [] columns, int firstRowNumber) {
      myLoadedRows = 0;
      List<GridColumn> list = Arrays.asList(columns);
      onEdt(() -> myHookUp.getDataModel().setColumns(list));
    }

    @Override
    public void updateColumns(GridDataRequest.@NotNull Context context, GridColumn @NotNull [] columns) {
      List<GridColumn> list = Arrays.asList(columns);
      onEdt(() -> myHookUp.getDataModel().setColumns(list));
    }

    @Override
    public void addRows(GridDataRequest.@NotNull Context context, @NotNull List<? extends GridRow> rows) {
      myLoadedRows += rows.size();
      List<GridRow> copy = List.copyOf(rows);
      onEdt(() -> myHookUp.getDataModel().addRows(copy));
    }
  }

  /** Disposes the hook-up with its parent. */
  public void registerWith(@NotNull com.intellij.openapi.Disposable parent) {
    Disposer.register(parent, this);
  }
}
