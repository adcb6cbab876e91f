package com.intellij.database.psi;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridPomTarget;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/** The database object related to an element of a data grid: the table the grid shows (Go to DDL from the grid). */
public final class DbGridGotoRelatedProvider {
  private DbGridGotoRelatedProvider() {
  }

  /** The element of the table the grid of the element shows, or null when the element is no grid's or the grid shows no table. */
  public static @Nullable DbElement getTargetElement(@Nullable PsiElement element) {
    DataGrid grid = DataGridPomTarget.unwrapDataGrid(element);
    DatabaseGridDataHookUp hookUp = grid == null ? null : DataGridUtil.getDatabaseHookUp(grid);
    DasObject table = hookUp == null ? null : hookUp.getDatabaseTable();
    return table == null ? null : DbImplUtilCore.findElement(hookUp.getDataSource(), table);
  }
}
