// Stand-in for the data grid platform: the text formats besides CSV that rows are exported in: JSON, HTML and Markdown.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class TextFormatExtractors {
  private TextFormatExtractors() {
  }

  /** An array of objects, a row each: numbers and truth values bare, NULL as null. */
  public static final class Json extends TextDataExtractor {
    public Json(@NotNull ObjectFormatter formatter) {
      super(formatter, "json");
    }

    @Override
    protected void header(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull ExtractionConfig config) {
      out.appendText("[");
    }

    @Override
    protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index) {
      StringBuilder sb = new StringBuilder(index == 0 ? "\n  {" : ",\n  {");
      for (int i = 0; i < columns.size(); i++) {
        GridColumn column = columns.get(i);
        Object value = column.getValue(row);
        String bare = bare(value);
        String text = text(column, row);
        sb.append(i == 0 ? "\n" : ",\n").append("    ").append(string(column.getName())).append(": ")
          .append(bare != null ? bare : text == null ? "null" : string(text));
      }
      out.appendText(sb.append("\n  }"));
    }

    @Override
    protected void footer(@NotNull Out out, @NotNull List<GridColumn> columns, int rowCount) {
      out.appendText(rowCount == 0 ? "]\n" : "\n]\n");
    }

    private static @NotNull String string(@NotNull String text) {
      StringBuilder sb = new StringBuilder("\"");
      for (char c : text.toCharArray()) {
        switch (c) {
          case '"' -> sb.append("\\\"");
          case '\\' -> sb.append("\\\\");
          case '\n' -> sb.append("\\n");
          case '\r' -> sb.append("\\r");
          case '\t' -> sb.append("\\t");
          default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int)c) : String.valueOf(c));
        }
      }
      return sb.append('"').toString();
    }
  }

  /** A page with a table: a header row of the column names, a row each. */
  public static final class Html extends TextDataExtractor {
    public Html(@NotNull ObjectFormatter formatter) {
      super(formatter, "html");
    }

    @Override
    protected void header(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull ExtractionConfig config) {
      StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n</head>\n<body>\n<table border=\"1\">\n");
      if (config.addColumnHeader) {
        sb.append("<tr>");
        for (GridColumn column : columns) sb.append("<th>").append(HtmlValuesExtractor.escapeChars(column.getName())).append("</th>");
        sb.append("</tr>\n");
      }
      out.appendText(sb);
    }

    @Override
    protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index) {
      StringBuilder sb = new StringBuilder("<tr>");
      for (GridColumn column : columns) {
        String text = text(column, row);
        sb.append("<td>").append(text == null ? "NULL" : HtmlValuesExtractor.escapeChars(text)).append("</td>");
      }
      out.appendText(sb.append("</tr>\n"));
    }

    @Override
    protected void footer(@NotNull Out out, @NotNull List<GridColumn> columns, int rowCount) {
      out.appendText("</table>\n</body>\n</html>\n");
    }
  }

  /** A Markdown table: the column names, the separator line, a line each row ('|' escaped, line breaks as <br>). */
  public static final class Markdown extends TextDataExtractor {
    public Markdown(@NotNull ObjectFormatter formatter) {
      super(formatter, "md");
    }

    @Override
    protected void header(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull ExtractionConfig config) {
      StringBuilder names = new StringBuilder("|");
      StringBuilder line = new StringBuilder("|");
      for (GridColumn column : columns) {
        names.append(' ').append(cell(column.getName())).append(" |");
        line.append(" --- |");
      }
      out.appendText(names.append('\n').append(line).append('\n'));
    }

    @Override
    protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index) {
      StringBuilder sb = new StringBuilder("|");
      for (GridColumn column : columns) {
        String text = text(column, row);
        sb.append(' ').append(text == null ? "NULL" : cell(text)).append(" |");
      }
      out.appendText(sb.append('\n'));
    }

    private static @NotNull String cell(@NotNull String text) {
      return text.replace("\\", "\\\\").replace("|", "\\|").replace("\r\n", "<br>").replace("\n", "<br>");
    }
  }
}
