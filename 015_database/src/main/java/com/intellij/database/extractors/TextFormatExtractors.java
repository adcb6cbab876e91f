// Stand-in for the data grid platform: the text formats besides CSV that rows are exported in: JSON.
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
}
