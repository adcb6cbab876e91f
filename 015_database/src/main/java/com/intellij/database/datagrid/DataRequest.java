// Stand-in for the data grid platform: the requests a database producer processes (queries, calls, raw JDBC work,
// transaction commands, schema switches, cancel, disconnect), their owners and the context reported while processing.
package com.intellij.database.datagrid;

import com.intellij.database.DataBus;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connection.throwable.info.WarningInfo;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import com.intellij.database.datagrid.mutating.RowQueryData;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DataRequest extends UserDataHolderBase implements GridDataRequest, DataConsumer {
  private static final AtomicInteger ourIds = new AtomicInteger();

  /** The transaction state of an owner. */
  public interface TxMarker {
    @Nullable Owner getOwner();

    boolean isTransactionInProgress();
  }

  private record SimpleTxMarker(String name, boolean inProgress) implements TxMarker {
    @Override
    public @Nullable Owner getOwner() {
      return null;
    }

    @Override
    public boolean isTransactionInProgress() {
      return inProgress;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /** Every statement is committed at once. */
  public static final TxMarker AUTO_COMMIT = new SimpleTxMarker("AUTO_COMMIT", false);
  /** Manual commit, no statement run yet. */
  public static final TxMarker START_NEW = new SimpleTxMarker("START_NEW", false);
  /** Manual commit, a transaction is open. */
  public static final TxMarker IN_PROGRESS = new SimpleTxMarker("IN_PROGRESS", true);

  /** Whoever makes requests. */
  public interface Owner extends GridDataRequest.GridDataRequestOwner {
    default @NotNull String getDisplayName() {
      return toString();
    }
  }

  /** An owner with a message bus and a transaction. */
  public interface OwnerEx extends Owner, com.intellij.openapi.Disposable {
    @NotNull DataBus.Consuming getMessageBus();

    default @NotNull TxMarker getCurrentTx() {
      return AUTO_COMMIT;
    }

    default void setAutoCommit(boolean autoCommit) {
    }

    default boolean isChildOf(@NotNull Owner owner) {
      return owner == this;
    }
  }

  /** An owner that runs its requests in the session of another owner. */
  public interface CrossSessionOwner extends OwnerEx {
    @NotNull Owner getParentOwner();

    @Override
    default boolean isChildOf(@NotNull Owner owner) {
      Owner parent = getParentOwner();
      return owner == this || owner == parent || parent instanceof OwnerEx ex && ex.isChildOf(owner);
    }
  }

  /** An owner that chooses the transaction isolation of its session. */
  public interface TxIsolationOwner extends OwnerEx {
    int getTxIsolation();

    void setTxIsolation(int isolation);
  }

  /** An owner that runs its requests in its own schema. */
  public interface CustomSearchPathOwner extends OwnerEx {
    @Nullable SearchPath getSearchPath();
  }

  /** A request made from a range of an editor (a console's statements). */
  public interface CoupledWithEditor {
    @NotNull Editor getEditor();

    /** The request itself. */
    default @NotNull GridDataRequest getRequest() {
      return (GridDataRequest)this;
    }

    @NotNull TextRange getRange();

    /** Where the statements of the request sit in their editor, for the navigation to an error. */
    interface ErrorNavigator {
      /** Goes to the error in the editor the request came from. */
      void navigate();

      default boolean canNavigate() {
        return true;
      }
    }
  }

  /** Offsets and limits of a query's result. */
  public static final class Constraints {
    public final int offset;
    public final int pageSize;
    public final int resultSetIndex;
    public final int subQueryIndex;
    public final int maxRows;
    /** The result set (of the statement) that is read, as a dump request names it. */
    public final int resultSetNumber;

    public Constraints(int offset, int pageSize, int resultSetIndex, int subQueryIndex, int maxRows) {
      this.resultSetNumber = resultSetIndex;
      this.offset = offset;
      this.pageSize = pageSize;
      this.resultSetIndex = resultSetIndex;
      this.subQueryIndex = subQueryIndex;
      this.maxRows = maxRows;
    }
  }

  public static final Constraints DEFAULT_CONSTRAINTS = new Constraints(0, -1, 0, 0, 0);

  public static @NotNull Constraints newConstraints(int offset, int pageSize, int resultSetIndex, int subQueryIndex, int maxRows) {
    return new Constraints(offset, pageSize, resultSetIndex, subQueryIndex, maxRows);
  }

  /** Constraints of the result set of the sub-query (a statement of a script) that is read, the fetch size aside. */
  public static @NotNull Constraints newConstraints(int offset, int pageSize, int fetchSize, int subQueryIndex, int resultSetIndex, int maxRows) {
    return new Constraints(offset, pageSize, resultSetIndex, subQueryIndex, maxRows);
  }

  /** A query whose result is read whole: no page size, no row limit. */
  public static @NotNull GridDataRequest newLimitlessRequest(@NotNull Owner owner, @NotNull String query) {
    return newQueryRequest(owner, query, DEFAULT_CONSTRAINTS);
  }

  /** Where a producer that has no auditor reports the errors of a request. */
  public interface OutputHandler {
    default void error(@NotNull Context context, @NotNull Throwable th) {
    }

    default void error(@NotNull Context context, @NotNull String message) {
    }
  }

  /** A new owner of requests, of no session or grid. */
  public static @NotNull Owner newOwner() {
    return new Owner() {
    };
  }

  /** What a producer reports about a request while processing it. */
  public static class Context extends UserDataHolderBase implements GridDataRequest.Context {
    public final DataRequest request;
    public final DataProducer producer;
    public final DataAuditor auditor;
    public final TxMarker txMarker;
    private final String myQuery;
    private final SearchPath mySearchPath;
    private OutputHandler myOutputHandler;

    /** A context of the producer, whose errors go to the handler. */
    public Context(@NotNull DataProducer producer, @NotNull OutputHandler handler, @NotNull DataRequest request, @NotNull TxMarker txMarker) {
      this(request, producer, null, txMarker, request instanceof QueryRequest q ? q.query : null, null);
      myOutputHandler = handler;
    }

    public Context(@NotNull DataRequest request, @Nullable DataProducer producer, @Nullable DataAuditor auditor,
                   @NotNull TxMarker txMarker, @Nullable String query, @Nullable SearchPath searchPath) {
      this.request = request;
      this.producer = producer;
      this.auditor = auditor;
      this.txMarker = txMarker;
      myQuery = query;
      mySearchPath = searchPath;
    }

    @Override
    public @NotNull DataRequest getRequest() {
      return request;
    }

    public @Nullable DataProducer getProducer() {
      return producer;
    }

    public @NotNull String getQuery() {
      return myQuery == null ? "" : myQuery;
    }

    public @Nullable SearchPath getSearchPath() {
      return mySearchPath;
    }

    /** The same request with another statement. */
    public @NotNull Context withQuery(@Nullable String query) {
      return new Context(request, producer, auditor, txMarker, query, mySearchPath);
    }

    public void error(@NotNull Throwable t) {
      if (myOutputHandler != null) myOutputHandler.error(this, t);
      if (auditor != null) auditor.error(this, ErrorInfo.create(t));
    }

    public void error(@NotNull ErrorInfo info) {
      if (auditor != null) auditor.error(this, info);
    }

    public void warn(@NotNull String message, boolean userOutput) {
      if (auditor != null) auditor.warn(this, new WarningInfo(message));
    }

    public void print(@Nullable String message) {
      if (auditor != null) auditor.print(this, message);
    }
  }

  public static @NotNull Context newContext(@NotNull Owner owner, @Nullable DataProducer producer, @NotNull String query) {
    RawRequest request = new RawRequest(owner) {
      @Override
      public void processRaw(@Nullable DataRequest.Context context, @Nullable DatabaseConnectionCore connection) {
      }
    };
    DataAuditor auditor = owner instanceof OwnerEx ex ? DataBus.shortCircuit(ex.getMessageBus()).getDataAuditor() : null;
    TxMarker tx = owner instanceof OwnerEx ex ? ex.getCurrentTx() : AUTO_COMMIT;
    return new Context(request, producer, auditor, tx, query, null);
  }

  public final Owner owner;
  public final int id = ourIds.incrementAndGet();
  private final AsyncPromise<Void> myPromise = new AsyncPromise<>();
  private UserDataHolderBase mySharedData = new UserDataHolderBase();

  protected DataRequest(@NotNull Owner owner) {
    this.owner = owner;
  }

  /** A request that shares the data of another one (the next statement of the same script). */
  protected DataRequest(@NotNull Owner owner, @NotNull DataRequest sharingWith) {
    this.owner = owner;
    mySharedData = sharingWith.mySharedData;
  }

  public @NotNull Owner getOwner() {
    return owner;
  }

  /** The transaction state of the owner the request runs in. */
  public @NotNull TxMarker getTxMarker() {
    return owner instanceof OwnerEx ex ? ex.getCurrentTx() : AUTO_COMMIT;
  }

  @Override
  public @NotNull AsyncPromise<Void> getPromise() {
    return myPromise;
  }

  /** Set by the producer when the request is done. */
  public void finish(@Nullable Throwable error) {
    if (error == null) myPromise.setResult(null);
    else myPromise.setError(error);
  }

  /** Data that the contexts of this request (one per statement) share. */
  public @NotNull UserDataHolder getSharedDataHolder() {
    return mySharedData;
  }

  public <T> @Nullable T getSharedData(@NotNull Key<T> key) {
    return mySharedData.getUserData(key);
  }

  /** JDBC work done on the owner's connection by the producer. */
  public abstract static class RawRequest extends DataRequest {
    protected RawRequest(@NotNull Owner owner) {
      super(owner);
    }

    public abstract void processRaw(@Nullable DataRequest.Context context, @Nullable DatabaseConnectionCore connection) throws Exception;
  }

  /** A query whose result sets go to the owner's consumers. */
  public static class QueryRequest extends DataRequest {
    public final String query;
    public final Constraints constraints;
    public final Object params;

    public QueryRequest(@NotNull Owner owner, @NotNull String query, @NotNull Constraints constraints, @Nullable Object params) {
      super(owner);
      this.query = query;
      this.constraints = constraints;
      this.params = params;
    }

    /** A query that shares the data of another request (the next statement of the same script). */
    protected QueryRequest(@NotNull Owner owner, @NotNull String query, @NotNull Constraints constraints, @Nullable Object params,
                           @NotNull DataRequest sharingWith) {
      super(owner, sharingWith);
      this.query = query;
      this.constraints = constraints;
      this.params = params;
    }

    public @NotNull String getQuery() {
      return query;
    }
  }

  /** A query whose results go to the request itself (as a consumer), not to the owner's consumers. */
  public static class IsolatedQueryRequest extends QueryRequest {
    public IsolatedQueryRequest(@NotNull Owner owner, @NotNull String query, @NotNull Constraints constraints, @Nullable Object params) {
      super(owner, query, constraints, params);
    }
  }

  /** A query (e.g. a grid's own query again, for a page of one row) whose results go to the request itself. */
  public static class RawQueryRequest extends IsolatedQueryRequest {
    public RawQueryRequest(@NotNull Owner owner, String query, @NotNull Constraints constraints) {
      super(owner, query, constraints, null);
    }
  }

  /**
   * The rows of a query whose columns have the values of the row's condition (e.g. a row of a grid found again by its key), to
   * the request itself; the values go to the server as parameters.
   */
  public static class ConditionQueryRequest extends IsolatedQueryRequest {
    public final RowQueryData rowQueryData;
    public final DasObject table;

    public ConditionQueryRequest(@NotNull Owner owner, @NotNull RowQueryData rowQueryData, @NotNull Constraints constraints,
                                 @Nullable DasObject table) {
      super(owner, rowQueryData.getQuery(), constraints, null);
      this.rowQueryData = rowQueryData;
      this.table = table;
    }

    /** The query's rows whose columns are the condition's values ("?" for each), the column names quoted by the quote. */
    public @NotNull String getConditionQuery(@NotNull String quote) {
      StringBuilder sb = new StringBuilder("SELECT * FROM (").append(query).append(") q WHERE ");
      List<ColumnQueryData> data = rowQueryData.getData();
      for (int i = 0; i < data.size(); i++) {
        if (i > 0) sb.append(" AND ");
        String name = quote + data.get(i).getColumn().getName().replace(quote, quote + quote) + quote;
        sb.append(name).append(data.get(i).getObject() == null ? " IS NULL" : " = ?");
      }
      return sb.toString();
    }
  }

  /** Statements run one after the other. */
  public static class CallRequest extends DataRequest {
    public record Statement(@NotNull String text) {
    }

    public final List<Statement> statements;
    public final SearchPath searchPath;

    public CallRequest(@NotNull Owner owner, @NotNull List<Statement> statements, @Nullable SearchPath searchPath) {
      super(owner);
      this.statements = new ArrayList<>(statements);
      this.searchPath = searchPath;
    }
  }

  /** Commit or rollback of the owner's transaction. */
  public static class TxRequest extends DataRequest {
    public final boolean commit;

    public TxRequest(@NotNull Owner owner, boolean commit) {
      super(owner);
      this.commit = commit;
    }
  }

  /** Switch of the current database/schema of the owner's connection. */
  public static class SchemaSwitchRequest extends DataRequest {
    public final SearchPath searchPath;
    public final boolean forced;

    public SchemaSwitchRequest(@NotNull Owner owner, @NotNull SearchPath searchPath, boolean forced) {
      super(owner);
      this.searchPath = searchPath;
      this.forced = forced;
    }
  }

  /** Cancels what the owner (a session) runs. */
  public static class Cancel extends DataRequest {
    public Cancel(@NotNull Owner owner) {
      super(owner);
    }
  }

  /** Closes the owner's connection. */
  public static class Disconnect extends DataRequest {
    public Disconnect(@NotNull Owner owner) {
      super(owner);
    }
  }

  public static @NotNull GridDataRequest newTxCommit(@NotNull Owner owner) {
    return new TxRequest(owner, true);
  }

  public static @NotNull GridDataRequest newTxRollback(@NotNull Owner owner) {
    return new TxRequest(owner, false);
  }

  public static @NotNull GridDataRequest newSchemaSwitchRequest(@NotNull Owner owner, @NotNull SearchPath searchPath, boolean force) {
    return new SchemaSwitchRequest(owner, searchPath, force);
  }

  public static @NotNull GridDataRequest newCallRequest(@NotNull Owner owner, @NotNull List<CallRequest.Statement> statements, @Nullable SearchPath searchPath) {
    return new CallRequest(owner, statements, searchPath);
  }

  public static @NotNull GridDataRequest newQueryRequest(@NotNull Owner owner, @NotNull String query, @NotNull Constraints constraints) {
    return new QueryRequest(owner, query, constraints, null);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "#" + id;
  }
}
