package com.intellij.database.dbimport;

import com.intellij.database.dataSource.ConnectionMode;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.remote.dbimport.BatchRecords;
import com.intellij.database.remote.dbimport.ErrorRecord;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.extractors.tz.TimeZonedTimestamp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes an import's rows into a table of a database over a JDBC connection: one INSERT with parameters of the mapped
 * columns, run in batches; text values are converted to the target columns' types first. A batch that fails is written
 * again row by row so that only the rows that fail are given back. A locked import runs in one transaction that holds
 * the table's lock.
 */
public class DatabaseImportTarget implements ImportTarget {
  private final DatabaseConnection myConnection;
  private final ImportManager myManager;
  private final ConnectionMode myConnectionMode;
  private final List<ColumnDescriptor> myTargets = new ArrayList<>();
  private final List<ColumnDescriptor> mySources = new ArrayList<>();
  private PreparedStatement myStatement;
  private boolean myAutoCommit;
  private boolean myLocked;
  private long myInserted;

  public DatabaseImportTarget(@NotNull DatabaseConnection connection, @NotNull ImportManager manager, @NotNull ConnectionMode connectionMode) {
    myConnection = connection;
    myManager = manager;
    myConnectionMode = connectionMode;
  }

  private @NotNull Connection jdbc() {
    return myConnection.getRemoteConnection().getJdbcConnection();
  }

  @Override
  public void beforeImportStart(@NotNull ImportInfo info) throws Exception {
    for (Map.Entry<? extends ColumnDescriptor, ? extends ColumnDescriptor> e : info.getMapping().entrySet()) {
      myTargets.add(e.getKey());
      mySources.add(e.getValue());
    }
    if (myTargets.isEmpty()) throw new SQLException("No columns to import into " + info.getTablePath().getDisplayName());
    DatabaseDialectEx dialect = DatabaseDialects.forDbms(myManager.getDbms());
    String table = qualifiedName(info.getTablePath(), dialect);
    StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
    for (int i = 0; i < myTargets.size(); i++) {
      sql.append(i == 0 ? "" : ", ").append(dialect.quoteIdentifier(myTargets.get(i).getName()));
    }
    sql.append(") VALUES (").append("?, ".repeat(myTargets.size() - 1)).append("?)");
    Connection jdbc = jdbc();
    myAutoCommit = jdbc.getAutoCommit();
    String lock = info.shouldLockTable() && myManager.isSupportFastMode() ? myManager.lockTableStatement(table) : null;
    if (lock != null) {
      jdbc.setAutoCommit(false);
      try (Statement s = jdbc.createStatement()) {
        s.execute(lock);
      }
      myLocked = true;
    }
    myStatement = jdbc.prepareStatement(sql.toString());
  }

  /** The table's name qualified by its schema (and, for the systems whose databases are schemas, by its database). */
  private @NotNull String qualifiedName(@NotNull ObjectPath path, @NotNull DatabaseDialectEx dialect) {
    StringBuilder sb = new StringBuilder();
    for (ObjectPath p : path.getPaths()) {
      ObjectKind kind = p.getKind();
      boolean qualifier = kind == ObjectKind.SCHEMA || kind == ObjectKind.DATABASE && myManager.getDbms().isMysql();
      if (!qualifier && p != path) continue;
      if (sb.length() > 0) sb.append('.');
      sb.append(dialect.quoteIdentifier(p.getName()));
    }
    return sb.toString();
  }

  @Override
  public void afterImportEnd(@NotNull ImportInfo info) throws Exception {
    Connection jdbc = jdbc();
    try {
      if (myStatement != null) myStatement.close();
      if (myLocked) {
        jdbc.commit();
        String unlock = myManager.unlockTablesStatement();
        if (unlock != null) {
          try (Statement s = jdbc.createStatement()) {
            s.execute(unlock);
          }
        }
      }
    }
    finally {
      if (jdbc.getAutoCommit() != myAutoCommit) jdbc.setAutoCommit(myAutoCommit);
    }
  }

  @Override
  public @NotNull List<ErrorRecord> importBatch(@NotNull ImportInfo info, @NotNull BatchRecords records) throws Exception {
    List<ErrorRecord> errors = new ArrayList<>();
    List<Object[]> rows = records.getRecords();
    List<Integer> batched = new ArrayList<>();
    for (int i = 0; i < rows.size(); i++) {
      try {
        bind(info, rows.get(i));
        myStatement.addBatch();
        batched.add(i);
      }
      catch (IllegalArgumentException | SQLException e) {
        myStatement.clearParameters();
        errors.add(error(records, i, e));
      }
    }
    if (batched.isEmpty()) return errors;
    Savepoint savepoint = myLocked ? jdbc().setSavepoint() : null;
    try {
      myStatement.executeBatch();
      myInserted += batched.size();
      if (savepoint != null) jdbc().releaseSavepoint(savepoint);
      return errors;
    }
    catch (SQLException e) {
      myStatement.clearBatch();
      if (savepoint != null) jdbc().rollback(savepoint);
    }
    for (int i : batched) {
      Savepoint rowPoint = myLocked ? jdbc().setSavepoint() : null;
      try {
        bind(info, rows.get(i));
        myStatement.executeUpdate();
        myInserted++;
        if (rowPoint != null) jdbc().releaseSavepoint(rowPoint);
      }
      catch (SQLException e) {
        if (rowPoint != null) jdbc().rollback(rowPoint);
        errors.add(error(records, i, e));
      }
    }
    errors.sort((a, b) -> Long.compare(Math.abs(a.line()), Math.abs(b.line())));
    return errors;
  }

  private static @NotNull ErrorRecord error(@NotNull BatchRecords records, int index, @NotNull Exception e) {
    long line = records.getLine(index);
    return new ErrorRecord(line >= 0 ? line : -(index + 1), records.getRecords().get(index), String.valueOf(e.getMessage()));
  }

  private void bind(@NotNull ImportInfo info, Object @NotNull [] row) throws SQLException {
    for (int i = 0; i < myTargets.size(); i++) {
      int src = mySources.get(i).getColumnNumber();
      Object value = src >= 0 && src < row.length ? row[src] : null;
      ColumnDescriptor target = myTargets.get(i);
      Object converted;
      try {
        converted = convert(value, target.getType());
      }
      catch (IllegalArgumentException e) {
        if (!info.isInsertAsNull()) {
          throw new IllegalArgumentException("Column " + target.getName() + ": cannot convert '" + value + "' to " + target.getTypeName(), e);
        }
        converted = null;
      }
      if (converted == null) myStatement.setNull(i + 1, target.getType() == Types.OTHER ? Types.NULL : target.getType());
      // PostgreSQL takes a text parameter as varchar, which its uuid, timestamptz... columns refuse: sent untyped, the server parses it
      else if (converted instanceof String && target.getType() != Types.VARCHAR && myManager.getDbms().isPostgres()) {
        myStatement.setObject(i + 1, converted, Types.OTHER);
      }
      else myStatement.setObject(i + 1, converted);
    }
  }

  /**
   * The value as the JDBC type takes it: text is parsed (an empty text is null), a zoned timestamp is its date-time with its offset, other
   * values are left as they are.
   */
  public static @Nullable Object convert(@Nullable Object value, int jdbcType) {
    if (value instanceof TimeZonedTimestamp ts) return ts.getValue();
    // a value of the source driver's own class (PostgreSQL's json, interval, array objects) goes as its
    // text: another server's driver takes none
    if (value != null && !value.getClass().isArray() && !value.getClass().getName().startsWith("java.") &&
        !(value instanceof java.sql.Blob || value instanceof java.sql.Clob || value instanceof java.sql.SQLXML)) {
      return convert(value.toString(), jdbcType);
    }
    if (!(value instanceof String s)) return value;
    String t = s.trim();
    return switch (jdbcType) {
      case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> t.isEmpty() ? null : Long.valueOf(t);
      case Types.REAL, Types.FLOAT, Types.DOUBLE -> t.isEmpty() ? null : Double.valueOf(t);
      case Types.NUMERIC, Types.DECIMAL -> t.isEmpty() ? null : new BigDecimal(t);
      case Types.BOOLEAN, Types.BIT -> t.isEmpty() ? null : parseBoolean(t);
      case Types.DATE -> t.isEmpty() ? null : Date.valueOf(t);
      case Types.TIME -> t.isEmpty() ? null : Time.valueOf(t);
      case Types.TIMESTAMP -> t.isEmpty() ? null : timestamp(t);
      case Types.OTHER, Types.TIMESTAMP_WITH_TIMEZONE, Types.TIME_WITH_TIMEZONE -> t.isEmpty() ? null : t;
      default -> s;
    };
  }
  /** A timestamp in JDBC's escape form, else in ISO form (the import types a column timestamp for both, seconds or not). */
  private static @NotNull Timestamp timestamp(@NotNull String t) {
    try {
      return Timestamp.valueOf(t.replace('T', ' '));
    }
    catch (IllegalArgumentException e) {
      return Timestamp.valueOf(java.time.LocalDateTime.parse(t.replace(' ', 'T')));
    }
  }


  private static @NotNull Boolean parseBoolean(@NotNull String s) {
    String v = s.toLowerCase(Locale.ROOT);
    if (v.equals("true") || v.equals("t") || v.equals("1") || v.equals("yes")) return true;
    if (v.equals("false") || v.equals("f") || v.equals("0") || v.equals("no")) return false;
    throw new IllegalArgumentException("not a boolean: " + s);
  }

  @Override
  public @Nullable Long getInsertedRows() {
    return myInserted;
  }

  @Override
  public @NotNull Combination combine(@NotNull ReaderTask.Source source) {
    return ConcurrentCombination.INSTANCE;
  }
}
