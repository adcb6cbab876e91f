// Stand-in for the data grid platform: a hook-up over the rows of an INSERT ... VALUES statement in an SQL document (the
// values are shown as a table).
package com.intellij.database.datagrid;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class SqlDocumentDataHookUp extends GridDataHookUpBase {
  private final SqlLanguageDialect myDialect;
  private final Document myDocument;
  private final TextRange myRange;
  private final GridLoader myLoader;

  public SqlDocumentDataHookUp(@NotNull Project project, @Nullable SqlLanguageDialect dialect, @Nullable Document document, @Nullable TextRange range) {
    super(project, new DataGridListModel());
    myDialect = dialect;
    myDocument = document;
    myRange = range;
    myLoader = loadingAll(this::parse);
  }

  public @Nullable SqlLanguageDialect getDialect() {
    return myDialect;
  }

  public @Nullable Document getDocument() {
    return myDocument;
  }

  @Override
  public @NotNull GridLoader getLoader() {
    return myLoader;
  }

  /** Each parenthesized tuple after VALUES is a row. */
  private void parse() {
    String text = myDocument == null ? "" : myRange == null ? myDocument.getText() : myRange.substring(myDocument.getText());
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
    for (List<String> t : tuples) rows.add(DataConsumer.Row.create(rows.size() + 1, t.toArray()));
    myModel.setColumns(columns);
    myModel.addRows(rows);
    myPageModel.update(1, rows.size(), rows.size(), true);
  }
}
