// Stand-in for the data grid platform: makes the formatters of values (for imports, extractors, editors of a grid).
package com.intellij.database.extractors;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.openapi.util.Key;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.run.ui.grid.editors.DataGridFormattersUtilCore;
import com.intellij.database.run.ui.grid.editors.Formatter;
import com.intellij.database.run.ui.grid.editors.FormatsCache;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.function.Supplier;

public interface FormatterCreator {
  Key<FormatterCreator> FORMATTER_CREATOR_KEY = Key.create("FormatterCreator");

  @NotNull ObjectFormatter create();

  static @NotNull FormatterCreator get(@NotNull DataGrid grid) {
    FormatterCreator creator = grid.getUserData(FORMATTER_CREATOR_KEY);
    if (creator != null) return creator;
    for (com.intellij.database.datagrid.FormatterCreatorProvider provider : com.intellij.database.datagrid.FormatterCreatorProvider.EP_NAME.getExtensionList()) {
      if (provider.isApplicable(grid)) return provider.createCache().fun(grid);
    }
    return new DatabaseFormatterCreator(DataGridUtilCore.getDbms(grid));
  }

  /** The formatter creator of the grid of a cell request (a DataGrid's as above). */
  static @NotNull FormatterCreator get(@NotNull com.intellij.database.datagrid.CoreGrid<?, ?> grid) {
    return grid instanceof DataGrid g ? get(g) : new DatabaseFormatterCreator(DataGridUtilCore.getDbms(grid));
  }

  /** What a formatter of cell values is made of: the id it is kept under (FormatsCache) and how it is made. */
  record FormatterKey(@NotNull String id, @NotNull Supplier<? extends Formatter> maker) {
  }

  /** The formatter of the key. */
  default @NotNull Formatter create(@NotNull FormatterKey key) {
    return key.maker().get();
  }

  /** Times with a zone offset (an OffsetTime): HH:mm[:ss][.fraction][+HH[:mm]], or the pattern; without an offset, the default one. */
  static @NotNull FormatterKey getZonedTimeKey(@NotNull GridColumn column, @Nullable String pattern, @NotNull FormatsCache formats) {
    DateTimeFormatter format = pattern != null ? DateTimeFormatter.ofPattern(pattern) : new DateTimeFormatterBuilder()
      .appendPattern("HH:mm[:ss]").optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
      .optionalStart().appendOffset("+HH:mm", "Z").optionalEnd().optionalStart().appendOffset("+HH", "Z").optionalEnd().toFormatter();
    DateTimeFormatter display = pattern != null ? format : new DateTimeFormatterBuilder().appendPattern("HH:mm:ss")
      .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).appendPattern("xxx").toFormatter();
    return FormatsCache.temporal("zonedTime:" + pattern, format, display,
                                 t -> t.isSupported(ChronoField.OFFSET_SECONDS) ? OffsetTime.from(t)
                                      : LocalTime.from(t).atOffset(DataGridFormattersUtilCore.getDefaultOffset()),
                                 v -> (OffsetTime)v);
  }

  /** Timestamps with a zone offset (FormatsCache.getZonedTimestampFormatProvider). */
  static @NotNull FormatterKey getZonedTimestampKey(@NotNull GridColumn column, @Nullable String pattern, @NotNull FormatsCache formats) {
    return FormatsCache.getZonedTimestampFormatProvider(column, pattern);
  }

  /** Decimal numbers (a BigDecimal). */
  static @NotNull FormatterKey getDecimalKey(@NotNull GridColumn column, @Nullable String pattern) {
    return new FormatterKey("decimal", () -> new Formatter() {
      @Override
      public @NotNull String format(@Nullable Object value) {
        return value instanceof BigDecimal d ? d.toPlainString() : String.valueOf(value);
      }

      @Override
      public @NotNull Object parse(@NotNull String text) throws ParseException {
        try {
          return new BigDecimal(text.trim());
        }
        catch (NumberFormatException e) {
          throw new ParseException("not a number: " + text, 0);
        }
      }
    });
  }
}
