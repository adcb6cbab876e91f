// Stand-in for the data grid platform: the domain a cell's value is edited as.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.data.types.LogicalType;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.DbImplUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;

public final class GridCellEditorsUtil {
  private GridCellEditorsUtil() {
  }

  /**
   * The cell's column's domain, unless its value is of another kind (Change Cell Type converted it): then the grid's domain of that
   * kind.
   */
  public static @Nullable Domain guessDomainForEditing(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    GridColumn column = request.getColumn();
    if (column == null) return null;
    Domain domain = BaseDomainRegistry.getDomain(DataGridUtilCore.getDbms(request.getGrid()),
                                                 DbImplUtilCore.getDatabaseVersion(DataGridUtilCore.getDatabaseSystem(request.getGrid())),
                                                 column, false);
    LogicalType valueType = logicalType(request.getValue());
    if (valueType == null || domain != null && domain.getLogicType() == valueType || !(request.getGrid() instanceof DataGrid grid)) {
      return domain;
    }
    return grid.getRegistry().getDomains().stream().filter(d -> d.getLogicType() == valueType).findFirst().orElse(domain);
  }

  public static @Nullable String guessTypeNameForEditing(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    Domain domain = guessDomainForEditing(request);
    return domain == null ? null : domain.simpleName();
  }

  private static @Nullable LogicalType logicalType(@Nullable Object value) {
    if (value instanceof Boolean) return LogicalType.BOOLEAN;
    if (value instanceof BigDecimal) return LogicalType.FIXED_POINT_NUMBER;
    if (value instanceof Number) return LogicalType.NUMBER;
    if (value instanceof String) return LogicalType.TEXT;
    if (value instanceof java.sql.Date) return LogicalType.DATE;
    if (value instanceof java.sql.Time) return LogicalType.TIME;
    if (value instanceof java.sql.Timestamp) return LogicalType.TIMESTAMP;
    return null;
  }
}
