// Stand-in for the data grid platform: a hook-up over the rows of an INSERT ... VALUES statement in an SQL document (the
// values are shown as a table: a string literal as its text, NULL as null, anything else as its SQL expression; an edit writes
// the tuples back after VALUES, a value as a string literal).
package com.intellij.database.datagrid;

import com.intellij.database.run.RawSqlExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class SqlDocumentDataHookUp extends DocumentDataHookUp {
  private final SqlLanguageDialect myDialect;

  public SqlDocumentDataHookUp(@NotNull Project project, @Nullable SqlLanguageDialect dialect, @NotNull Document document, @Nullable TextRange range) {
    super(project, document, range);
    myDialect = dialect;
  }

  public @Nullable SqlLanguageDialect getDialect() {
    return myDialect;
  }

  /** Each parenthesized tuple after VALUES is a row. */
  @Override
  protected void read() {
    String text = getText();
    int values = text.toUpperCase().indexOf("VALUES");
    List<List<String>> tuples = new ArrayList<>();
    if (values >= 0) {
      int depth = 0;
      StringBuilder cur = null;
      List<String> tuple = null;
      boolean quoted = false;
      for (int i = values + 6; i < text.length(); i++) {
        char ch = text.charAt(i);
        if (quoted) {
          if (ch == '\'') quoted = false;
          if (cur != null) cur.append(ch);
          continue;
        }
        if (ch == '\'') { quoted = true; if (cur != null) cur.append(ch); continue; }
        if (ch == '(') { if (depth++ == 0) { tuple = new ArrayList<>(); cur = new StringBuilder(); continue; } }
        if (ch == ')') { if (--depth == 0 && tuple != null) { tuple.add(cur.toString().trim()); tuples.add(tuple); cur = null; continue; } }
        if (ch == ',' && depth == 1 && tuple != null) { tuple.add(cur.toString().trim()); cur = new StringBuilder(); continue; }
        if (cur != null) cur.append(ch);
      }
    }
    int width = tuples.stream().mapToInt(List::size).max().orElse(0);
    List<GridColumn> columns = new ArrayList<>();
    for (int i = 0; i < width; i++) columns.add(new DataConsumer.Column(i, "C" + (i + 1), Types.VARCHAR, "TEXT", String.class.getName()));
    List<GridRow> rows = new ArrayList<>();
    for (List<String> t : tuples) rows.add(DataConsumer.Row.create(rows.size() + 1, t.stream().map(SqlDocumentDataHookUp::value).toArray()));
    myModel.setColumns(columns);
    myModel.addRows(rows);
    myPageModel.update(1, rows.size(), rows.size(), true);
  }

  private static @Nullable Object value(@NotNull String sql) {
    if (sql.equalsIgnoreCase("NULL")) return null;
    if (sql.length() > 1 && sql.startsWith("'") && sql.endsWith("'")) return sql.substring(1, sql.length() - 1).replace("''", "'");
    return new RawSqlExpression(sql);
  }

  /** The text up to VALUES, the rows as tuples (null as NULL), then what followed the last tuple. */
  @Override
  protected @NotNull String toText(@NotNull List<GridColumn> columns, @NotNull List<Object[]> rows) {
    String text = getText();
    int values = text.toUpperCase().indexOf("VALUES");
    int end = text.lastIndexOf(')');
    StringBuilder sb = new StringBuilder(values < 0 ? text : text.substring(0, values + 6));
    for (int i = 0; i < rows.size(); i++) {
      List<String> tuple = new ArrayList<>();
      for (Object value : rows.get(i)) {
        tuple.add(value == null ? "NULL" : value instanceof RawSqlExpression e ? e.getExpression() : "'" + String.valueOf(value).replace("'", "''") + "'");
      }
      sb.append(i == 0 ? " (" : ", (").append(String.join(", ", tuple)).append(')');
    }
    return sb.append(values < 0 || end < values ? "" : text.substring(end + 1)).toString();
  }
}
