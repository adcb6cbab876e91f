// Stand-in for the data grid platform: turns cell values into text.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ObjectFormatter {
  @Nullable String objectToString(@Nullable Object o, @NotNull GridColumn column, @NotNull ObjectFormatterConfig config);

  default boolean isStringLiteral(@Nullable GridColumn column, @Nullable Object value, @NotNull ObjectFormatterMode mode) {
    return value instanceof String;
  }
}
