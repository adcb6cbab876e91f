// Stand-in for the data grid platform: makes the model of the tables a grid's columns come from.
package com.intellij.database.datagrid;

import com.intellij.database.model.DasTable;
import com.intellij.database.util.GridTablesModel;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class GridTablesModelBuilder {
  public @NotNull GridTablesModel buildForSingleTable(@NotNull DasTable table) {
    return new GridTablesModel(List.of(table));
  }
}
