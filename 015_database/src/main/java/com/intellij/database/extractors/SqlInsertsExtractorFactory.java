package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.JdbcGridColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HexFormat;
import java.util.List;

/** Rows as INSERT statements into their table, a statement a row, values as literals of the table's database system. */
public class SqlInsertsExtractorFactory implements DataExtractorFactory {
  private final String myName;

  public SqlInsertsExtractorFactory() {
    this("SQL Inserts");
  }

  /** A format of SQL statements (the SQL formats share their extension and the extractor's base). */
  protected SqlInsertsExtractorFactory(@NotNull String name) {
    myName = name;
  }

  @Override
  public @NotNull String getId() {
    return myName;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull String getFileExtension() {
    return "sql";
  }

  @Override
  public @NotNull DataExtractor createExtractor(@NotNull ExtractorConfig config) {
    return new SqlExtractor(config) {
      @Override
      protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index) {
        DdlBuilder b = builder().keywords("INSERT", "INTO").space();
        table(b, columns).plain(" (");
        for (int i = 0; i < columns.size(); i++) {
          if (i > 0) b.symbol(", ");
          b.identifier(columns.get(i).getName());
        }
        b.plain(") ").keyword("VALUES").plain(" (");
        for (int i = 0; i < columns.size(); i++) {
          if (i > 0) b.symbol(", ");
          b.plain(literal(columns.get(i), row));
        }
        out.appendText(b.symbol(");").newLine().getStatement());
      }
    };
  }

  /** A text extractor of statements in the config's database system, on its table (MY_TABLE when the rows are of no known table). */
  abstract static class SqlExtractor extends TextDataExtractor {
    protected final Dbms myDbms;
    private final DasObject myTable;

    SqlExtractor(@NotNull ExtractorConfig config) {
      super(config.getObjectFormatter(), "sql");
      DbExtractorConfig db = config instanceof DbExtractorConfig c ? c : null;
      myDbms = db != null ? db.getDbms() : Dbms.UNKNOWN;
      myTable = db != null ? db.getTable() : null;
    }

    protected @NotNull DdlBuilder builder() {
      return DbImplUtilCore.createBuilderForUIExec(myDbms, myTable);
    }

    protected @NotNull DdlBuilder table(@NotNull DdlBuilder b, @NotNull List<GridColumn> columns) {
      if (myTable != null) return b.qualifiedRef(myTable);
      String table = columns.isEmpty() || !(columns.get(0) instanceof JdbcGridColumn c) ? null : c.getTable();
      return b.identifier(table == null || table.isEmpty() ? "MY_TABLE" : table);
    }

    protected @Nullable DasObject getTable() {
      return myTable;
    }

    /** Writes the condition that the columns have the row's values (joined by AND; IS NULL for NULL). */
    protected @NotNull DdlBuilder condition(@NotNull DdlBuilder b, @NotNull List<GridColumn> columns, @NotNull GridRow row) {
      for (int i = 0; i < columns.size(); i++) {
        if (i > 0) b.plain(" ").keyword("AND").plain(" ");
        GridColumn column = columns.get(i);
        b.identifier(column.getName()).plain(column.getValue(row) == null ? " IS NULL" : " = " + literal(column, row));
      }
      return b;
    }

    /** The cell's value as an SQL literal of the database system: NULL, numbers and truth values bare, binary in hex, text quoted. */
    protected @NotNull String literal(@NotNull GridColumn column, @NotNull GridRow row) {
      Object value = column.getValue(row);
      if (value == null) return "NULL";
      if (value instanceof Boolean b) return b ? "TRUE" : "FALSE";
      String bare = bare(value);
      if (bare != null) return bare;
      if (value instanceof byte[] bytes) {
        String hex = HexFormat.of().withUpperCase().formatHex(bytes);
        return myDbms.isPostgres() ? "'\\x" + hex + "'" : myDbms.isMysql() ? "0x" + hex : "X'" + hex + "'";
      }
      String text = String.valueOf(text(column, row));
      if (myDbms.isMysql()) text = text.replace("\\", "\\\\");
      return "'" + text.replace("'", "''") + "'";
    }
  }
}
