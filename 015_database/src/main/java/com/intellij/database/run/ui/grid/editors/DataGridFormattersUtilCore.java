// Stand-in for the data grid platform: what the editors of date-time cells share (the default offset, eras, the date a calendar opens on).
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.extractors.tz.TimeZonedTimestamp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.util.Date;

public final class DataGridFormattersUtilCore {
  private DataGridFormattersUtilCore() {
  }

  /** The offset of the default zone now (the session's zone: the JDBC drivers set it from the default zone). */
  public static @NotNull ZoneOffset getDefaultOffset() {
    return ZoneId.systemDefault().getRules().getOffset(Instant.now());
  }

  /** The era of the date-time (1, CE, when it has none). */
  public static int getEra(@NotNull Temporal value) {
    return value.isSupported(ChronoField.ERA) ? value.get(ChronoField.ERA) : 1;
  }

  /**
   * The date a calendar opens on for the cell's value: its wall clock (a zoned timestamp's date and time in its own offset); an
   * infinite value (the column's resolver tells) opens on now.
   */
  public static @NotNull Date getBoundedValue(@Nullable Object value, @NotNull ModelIndex<GridColumn> column, @NotNull CoreGrid<?, ?> grid) {
    BoundaryValueResolver resolver = GridCellEditorHelper.get(grid).getResolver(grid, column);
    if (!(value instanceof TimeZonedTimestamp ts) || resolver.isNegativeInfinity(value) || resolver.isPositiveInfinity(value)) return new Date();
    return Timestamp.valueOf(((OffsetDateTime)ts.getValue()).toLocalDateTime());
  }
}
