package com.intellij.database.datagrid;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.dbimport.DatabaseImportTarget;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.run.RawSqlExpression;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The edits of a table's grid, kept until they are submitted: changed cells (the rows keep their loaded values aside), added rows and
 * deleted rows. Submit turns them into DELETE, UPDATE and INSERT statements with parameters, run one after another on the
 * connection of the grid's session; a row is found by its primary key's values (by all its loaded values when the table has none).
 */
public class DatabaseMutator implements GridMutator.RowsMutator<GridRow, GridColumn> {
  private final DatabaseGridDataHookUp myHookUp;
  /** Changed rows with their values as loaded. */
  private final Map<GridRow, Object[]> myOriginals = new IdentityHashMap<>();
  private final Set<GridRow> myDeleted = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
  private final List<GridRow> myInserted = new ArrayList<>();
  private volatile boolean mySubmitting;

  public DatabaseMutator(@NotNull DatabaseGridDataHookUp hookUp) {
    myHookUp = hookUp;
  }

  private @NotNull DataGridListModel model() {
    return myHookUp.getDataModel();
  }

  @Override
  public void mutate(@NotNull GridRequestSource source, @NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns,
                     @Nullable Object value, boolean allowImmediateUpdate) {
    for (GridRow row : model().getRows(rows)) {
      Object[] loaded = isInsertedRow(row) ? null : myOriginals.computeIfAbsent(row, DatabaseMutator::values);
      for (GridColumn column : model().getColumns(columns)) row.setValue(column.getColumnNumber(), value);
      if (loaded != null && isLoaded(row, loaded)) myOriginals.remove(row);
    }
    model().notifyCellsUpdated(rows, columns, source.place);
  }

  @Override
  public void insertRows(@NotNull GridRequestSource source, int amount) {
    List<GridRow> rows = new ArrayList<>();
    for (int i = 0; i < amount; i++) {
      rows.add(DataConsumer.Row.create(model().getRowCount() + i + 1, new Object[model().getColumnCount()]));
    }
    myInserted.addAll(rows);
    model().addRows(rows);
  }

  @Override
  public void deleteRows(@NotNull GridRequestSource source, @NotNull ModelIndexSet<GridRow> rows) {
    List<GridRow> removed = new ArrayList<>();
    for (GridRow row : model().getRows(rows)) {
      if (myInserted.remove(row)) removed.add(row);
      else myDeleted.add(row);
    }
    model().removeRows(removed);
    model().notifyCellsUpdated(rows, model().getColumnIndices(), source.place);
  }

  @Override
  public boolean hasPendingChanges() {
    return !myOriginals.isEmpty() || !myDeleted.isEmpty() || !myInserted.isEmpty();
  }

  public boolean isDeletedRow(@NotNull GridRow row) {
    return myDeleted.contains(row);
  }

  public boolean isInsertedRow(@NotNull GridRow row) {
    return myInserted.contains(row);
  }

  @Override
  public void revert(@NotNull GridRequestSource source, @NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns) {
    List<GridRow> removed = new ArrayList<>();
    for (GridRow row : model().getRows(rows)) {
      if (myInserted.remove(row)) removed.add(row);
      myDeleted.remove(row);
      Object[] loaded = myOriginals.get(row);
      if (loaded == null) continue;
      for (GridColumn column : model().getColumns(columns)) row.setValue(column.getColumnNumber(), loaded[column.getColumnNumber()]);
      if (isLoaded(row, loaded)) myOriginals.remove(row);
    }
    model().removeRows(removed);
    model().notifyCellsUpdated(rows, columns, source.place);
  }

  /** The pending changes as the statements submit runs (the values in place of their parameters). */
  public @NotNull String getPendingChanges() {
    return statements().stream().map(Statement::text).collect(Collectors.joining(";\n", "", ";"));
  }

  /**
   * Runs the statements of the pending changes in the grid's session; when all ran, the changes are dropped and the page is loaded
   * again; when one fails, the error goes to the request's listeners and the changes stay.
   */
  @Override
  public void submit(@NotNull GridRequestSource source) {
    List<Statement> statements = statements();
    DataRequest.RawRequest request = new DataRequest.RawRequest(myHookUp) {
      @Override
      public void processRaw(@Nullable DataRequest.Context context, @Nullable DatabaseConnectionCore connection) throws Exception {
        Connection jdbc = Objects.requireNonNull(connection).getRemoteConnection().getJdbcConnection();
        // in auto-commit mode the statements run in one transaction: when one fails, none stays done while all stay pending
        boolean autoCommit = jdbc.getAutoCommit();
        if (autoCommit) jdbc.setAutoCommit(false);
        try {
          for (Statement statement : statements) {
            try (PreparedStatement ps = jdbc.prepareStatement(statement.sql)) {
              for (int i = 0; i < statement.values.size(); i++) {
                int type = statement.columns.get(i).getType();
                Object value = DatabaseImportTarget.convert(statement.values.get(i), type);
                if (value == null) ps.setNull(i + 1, type);
                // a date-time with its offset (a zoned timestamp or time) is bound as it is: a driver turns it into its instant
                else if (value instanceof java.time.temporal.Temporal) ps.setObject(i + 1, value);
                // an array typed as text is sent for the server to read as its literal
                else if (value instanceof String && type == java.sql.Types.ARRAY) ps.setObject(i + 1, value, java.sql.Types.OTHER);
                else ps.setObject(i + 1, value, type);
              }
              int count = ps.executeUpdate();
              if (context != null && context.auditor != null) context.auditor.updateCountReceived(context, count);
            }
          }
          if (autoCommit) jdbc.commit();
        }
        catch (Exception e) {
          if (autoCommit) jdbc.rollback();
          throw e;
        }
        finally {
          if (autoCommit) jdbc.setAutoCommit(true);
        }
      }
    };
    request.getPromise().onProcessed(v -> ApplicationManager.getApplication().invokeLater(() -> {
      if (request.getPromise().isSucceeded()) {
        myOriginals.clear();
        myDeleted.clear();
        myInserted.clear();
        myHookUp.getLoader().reloadCurrentPage(source);
      }
      else {
        myHookUp.notifyRequestFinished(source, false);
      }
      mySubmitting = false;
    }));
    request.getPromise().onError(t -> myHookUp.notifyRequestError(source, ErrorInfo.create(t)));
    mySubmitting = true;
    myHookUp.getMessageBus().getDataProducer().processRequest(request);
  }

  /** Whether a submit runs (until the page is loaded again after it). */
  public boolean isSubmitting() {
    return mySubmitting;
  }

  /** The statements of the pending changes: the deletions, then the updates, then the insertions (of the values set). */
  private @NotNull List<Statement> statements() {
    DasObject table = myHookUp.getDatabaseTable();
    if (table == null) return List.of();
    DatabaseDialectEx dialect = DbImplUtilCore.getDatabaseDialect(myHookUp.getDbms());
    DasObject parent = table.getDasParent();
    String name = (parent == null || parent.getName().isEmpty() ? "" : dialect.quoteIdentifier(parent.getName()) + ".") +
                  dialect.quoteIdentifier(table.getName());
    List<GridColumn> columns = model().getColumns();
    DasTableKey key = DasUtil.getPrimaryKey(table);
    List<GridColumn> keyColumns = key == null ? columns : columns.stream().filter(c -> DasUtil.containsName(c.getName(), key.getColumnsRef())).toList();
    List<Statement> result = new ArrayList<>();
    for (GridRow row : model().getRows()) {
      if (myDeleted.contains(row)) {
        Statement s = new Statement("DELETE FROM " + name);
        s.where(dialect, keyColumns, myOriginals.getOrDefault(row, values(row)));
        result.add(s);
      }
    }
    for (GridRow row : model().getRows()) {
      Object[] loaded = myOriginals.get(row);
      if (loaded == null || myDeleted.contains(row)) continue;
      Statement s = new Statement("UPDATE " + name + " SET ");
      Map<GridColumn, Object> changed = new LinkedHashMap<>();
      for (GridColumn c : columns) {
        if (!model().valuesEqual(loaded[c.getColumnNumber()], row.getValue(c.getColumnNumber()))) changed.put(c, row.getValue(c.getColumnNumber()));
      }
      s.append(changed.keySet().stream().map(c -> dialect.quoteIdentifier(c.getName()) + " = ?").collect(Collectors.joining(", ")), changed);
      s.where(dialect, keyColumns, loaded);
      result.add(s);
    }
    for (GridRow row : myInserted) {
      Map<GridColumn, Object> set = new LinkedHashMap<>();
      for (GridColumn c : columns) if (row.getValue(c.getColumnNumber()) != null) set.put(c, row.getValue(c.getColumnNumber()));
      Statement s = new Statement("INSERT INTO " + name + " ");
      s.append(set.isEmpty() ? "DEFAULT VALUES" :
               set.keySet().stream().map(c -> dialect.quoteIdentifier(c.getName())).collect(Collectors.joining(", ", "(", ")")) +
               set.keySet().stream().map(c -> "?").collect(Collectors.joining(", ", " VALUES (", ")")), set);
      result.add(s);
    }
    return result;
  }

  /** Whether the row has its loaded values again. */
  private boolean isLoaded(@NotNull GridRow row, Object @NotNull [] loaded) {
    for (int i = 0; i < loaded.length; i++) {
      if (!model().valuesEqual(loaded[i], row.getValue(i))) return false;
    }
    return true;
  }

  private static Object @NotNull [] values(@NotNull GridRow row) {
    Object[] values = new Object[row.getSize()];
    for (int i = 0; i < values.length; i++) values[i] = row.getValue(i);
    return values;
  }

  /** A statement with its parameters' values and columns (whose JDBC types they are set with). */
  private static final class Statement {
    private final StringBuilder sb;
    private String sql;
    private final List<Object> values = new ArrayList<>();
    private final List<GridColumn> columns = new ArrayList<>();

    Statement(@NotNull String start) {
      sb = new StringBuilder(start);
      sql = start;
    }

    /**
     * A DEFAULT set in a cell (Set DEFAULT) is the keyword in place of its parameter, an SQL expression (Edit as SQL expression) its
     * text, a NULL (Set NULL) a null parameter.
     */
    void append(@NotNull String text, @NotNull Map<GridColumn, Object> parameters) {
      java.util.Iterator<Object> parameter = parameters.values().iterator();
      for (char ch : text.toCharArray()) {
        Object value = ch == '?' && parameter.hasNext() ? parameter.next() : ch;
        if (value == ReservedCellValue.DEFAULT) sb.append("DEFAULT");
        else if (value instanceof RawSqlExpression expression) sb.append(expression.getExpression());
        else sb.append(ch);
      }
      sql = sb.toString();
      parameters.forEach((c, v) -> {
        if (v == ReservedCellValue.DEFAULT || v instanceof RawSqlExpression) return;
        columns.add(c);
        values.add(v == ReservedCellValue.NULL ? null : v);
      });
    }

    /** The condition that finds the row by the loaded values of the columns (IS NULL for a null). */
    void where(@NotNull DatabaseDialectEx dialect, @NotNull List<GridColumn> keyColumns, Object @NotNull [] loaded) {
      sb.append(" WHERE ");
      Map<GridColumn, Object> parameters = new LinkedHashMap<>();
      List<String> conditions = new ArrayList<>();
      for (GridColumn c : keyColumns) {
        Object value = loaded[c.getColumnNumber()];
        conditions.add(dialect.quoteIdentifier(c.getName()) + (value == null ? " IS NULL" : " = ?"));
        if (value != null) parameters.put(c, value);
      }
      append(String.join(" AND ", conditions), parameters);
    }

    /** The statement with its values in place of the parameters (strings quoted, NULL for a null). */
    @NotNull String text() {
      StringBuilder text = new StringBuilder();
      int p = 0;
      for (char ch : sql.toCharArray()) {
        if (ch != '?' || p >= values.size()) text.append(ch);
        else {
          Object v = values.get(p++);
          // an array is written as an array literal ({1,2})
          String literal = v instanceof Object[] a ? Arrays.stream(a).map(String::valueOf).collect(Collectors.joining(",", "{", "}")) : String.valueOf(v);
          text.append(v == null ? "NULL" : v instanceof Number || v instanceof Boolean ? v.toString() : "'" + literal.replace("'", "''") + "'");
        }
      }
      return text.toString();
    }
  }
}
