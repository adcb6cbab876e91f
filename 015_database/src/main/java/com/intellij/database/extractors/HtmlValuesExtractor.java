// Stand-in for the data grid platform: rows of a result as an HTML table: a header of the column names, a row each.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class HtmlValuesExtractor {
  protected final ObjectFormatter myFormatter;

  public HtmlValuesExtractor(@NotNull ObjectFormatter formatter) {
    myFormatter = formatter;
  }

  public static @NotNull String escapeChars(@NotNull String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  protected @NotNull String getName(@NotNull GridColumn column) {
    return column.getName();
  }

  protected @NotNull String tableAttributes() {
    return "border=\"1\" cellspacing=\"0\" cellpadding=\"2\"";
  }

  /** Writes the columns of the rows (the column numbers given) as a table; the formatter gives the values' text. */
  public void extract(@NotNull Out out, @NotNull List<? extends GridColumn> columns, @NotNull List<? extends GridRow> rows, int @NotNull [] columnNumbers) {
    out.appendText("<table " + tableAttributes() + "><tr>");
    for (GridColumn column : columns) {
      if (contains(columnNumbers, column.getColumnNumber())) out.appendText("<th>" + escapeChars(getName(column)) + "</th>");
    }
    out.appendText("</tr>");
    for (GridRow row : rows) {
      out.appendText("<tr>");
      for (GridColumn column : columns) {
        if (!contains(columnNumbers, column.getColumnNumber())) continue;
        String text = myFormatter.objectToString(column.getValue(row), column, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY));
        out.appendText("<td>" + (text == null ? "null" : text) + "</td>");
      }
      out.appendText("</tr>");
    }
    out.appendText("</table>");
  }

  /** The same table transposed: a row a column, its name first, then its values in the rows. */
  public void extractTransposed(@NotNull Out out, @NotNull List<? extends GridColumn> columns, @NotNull List<? extends GridRow> rows,
                                int @NotNull [] columnNumbers) {
    out.appendText("<table " + tableAttributes() + ">");
    for (GridColumn column : columns) {
      if (!contains(columnNumbers, column.getColumnNumber())) continue;
      out.appendText("<tr><th>" + escapeChars(getName(column)) + "</th>");
      for (GridRow row : rows) {
        String text = myFormatter.objectToString(column.getValue(row), column, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY));
        out.appendText("<td>" + (text == null ? "null" : text) + "</td>");
      }
      out.appendText("</tr>");
    }
    out.appendText("</table>");
  }

  private static boolean contains(int @NotNull [] numbers, int number) {
    for (int n : numbers) if (n == number) return true;
    return false;
  }
}
