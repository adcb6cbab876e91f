// Stand-in for the data grid platform: tells the infinite values of a column's date-time cells (a driver reads PostgreSQL's
// -infinity and infinity timestamps as the least and greatest date-times).
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.extractors.tz.TimeZonedTimestamp;
import org.jetbrains.annotations.Nullable;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;

public class BoundaryValueResolver {
  public boolean isNegativeInfinity(@Nullable Object value) {
    return value instanceof TimeZonedTimestamp ts && ts.getValue() instanceof OffsetDateTime o && o.toLocalDateTime().equals(LocalDateTime.MIN);
  }

  public boolean isPositiveInfinity(@Nullable Object value) {
    return value instanceof TimeZonedTimestamp ts && ts.getValue() instanceof OffsetDateTime o && o.toLocalDateTime().equals(LocalDateTime.MAX);
  }
}
