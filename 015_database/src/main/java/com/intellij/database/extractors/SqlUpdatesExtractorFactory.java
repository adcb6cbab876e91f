package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows as UPDATE statements of their table, a statement a row: the other columns set to the row's values where the primary key's
 * columns have the row's (where the table has no primary key among the columns, all columns are matched).
 */
public class SqlUpdatesExtractorFactory extends SqlInsertsExtractorFactory {
  public SqlUpdatesExtractorFactory() {
    super("SQL Updates");
  }

  @Override
  public @NotNull DataExtractor createExtractor(@NotNull ExtractorConfig config) {
    return new SqlInsertsExtractorFactory.SqlExtractor(config) {
      @Override
      protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index) {
        DasTableKey key = DasUtil.getPrimaryKey(getTable());
        List<String> keyNames = key == null ? List.of() : key.getColumnsRef().names().toList();
        List<GridColumn> keyColumns = new ArrayList<>(), set = new ArrayList<>();
        for (GridColumn column : columns) (keyNames.contains(column.getName()) ? keyColumns : set).add(column);
        if (keyColumns.isEmpty()) keyColumns = columns;
        DdlBuilder b = builder().keyword("UPDATE").space();
        table(b, columns).space().keyword("SET").space();
        for (int i = 0; i < set.size(); i++) {
          if (i > 0) b.symbol(", ");
          b.identifier(set.get(i).getName()).plain(" = ").plain(literal(set.get(i), row));
        }
        b.space().keyword("WHERE").space();
        out.appendText(condition(b, keyColumns, row).symbol(";").newLine().getStatement());
      }
    };
  }
}
