package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Rows as the WHERE clause that selects them: of one column, "WHERE c IN (v1, v2)" (NULL values as "c IS NULL" beside it), of more,
 * a condition a row matching all its columns, joined by OR.
 */
public class WhereClauseExtractorFactory extends SqlInsertsExtractorFactory {
  public WhereClauseExtractorFactory() {
    super("SQL WHERE clause");
  }

  @Override
  public @NotNull DataExtractor createExtractor(@NotNull ExtractorConfig config) {
    return new SqlInsertsExtractorFactory.SqlExtractor(config) {
      private final StringBuilder myValues = new StringBuilder();
      private boolean myNull;

      @Override
      protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index) {
        if (columns.size() == 1) {
          if (columns.get(0).getValue(row) == null) myNull = true;
          else myValues.append(myValues.isEmpty() ? "" : ", ").append(literal(columns.get(0), row));
          return;
        }
        DdlBuilder b = builder();
        if (index > 0) b.plain(" ").keyword("OR").plain(" ");
        out.appendText((index == 0 ? "WHERE " : "") + condition(b.symbol("("), columns, row).symbol(")").getStatement());
      }

      @Override
      protected void footer(@NotNull Out out, @NotNull List<GridColumn> columns, int rowCount) {
        if (columns.size() != 1 || rowCount == 0) {
          if (rowCount > 0) out.appendText("\n");
          return;
        }
        String name = builder().identifier(columns.get(0).getName()).getStatement();
        String in = myValues.isEmpty() ? "" : name + " IN (" + myValues + ")";
        String isNull = myNull ? name + " IS NULL" : "";
        out.appendText("WHERE " + in + (!in.isEmpty() && myNull ? " OR " : "") + isNull + "\n");
      }
    };
  }
}
