// Stand-in for the data grid platform: the formats (of numbers, dates) made for cell editors, kept for reuse.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.data.types.BaseConversionGraph;
import com.intellij.database.data.types.DbConversionGraph;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.extractors.FormatterCreator.FormatterKey;
import com.intellij.database.extractors.tz.TimeZonedTimestamp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class FormatsCache {
  /** A date, then its time (midnight when there is none). */
  private static final DateTimeFormatter TIMESTAMP = new DateTimeFormatterBuilder().parseLenient().appendPattern("uuuu-MM-dd[[ ]['T']HH:mm[:ss]")
    .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().optionalEnd()
    .parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0).toFormatter();
  private static final DateTimeFormatter ZONED_TIMESTAMP = new DateTimeFormatterBuilder().append(TIMESTAMP)
    .optionalStart().appendOffset("+HH:mm", "Z").optionalEnd().optionalStart().appendOffset("+HH", "Z").optionalEnd().toFormatter();
  private static final DateTimeFormatter DISPLAY_TIMESTAMP = new DateTimeFormatterBuilder().appendPattern("uuuu-MM-dd HH:mm:ss")
    .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter();

  private final Map<String, Format> myFormats = new ConcurrentHashMap<>();
  private final Map<String, Formatter> myFormatters = new ConcurrentHashMap<>();

  /** The formats of the grid (its conversion graph's), or new ones. */
  public static @NotNull FormatsCache get(@NotNull CoreGrid<?, ?> grid) {
    return BaseConversionGraph.get(grid) instanceof DbConversionGraph graph ? graph.getFormats() : new FormatsCache();
  }

  public @NotNull Format get(@NotNull String pattern, @NotNull Function<String, ? extends Format> factory) {
    return myFormats.computeIfAbsent(pattern, factory);
  }

  /** The formatter of the key, made by the creator once. */
  public @NotNull Formatter get(@NotNull FormatterKey key, @NotNull FormatterCreator creator) {
    return myFormatters.computeIfAbsent(key.id(), id -> creator.create(key));
  }

  /** Whole numbers (a Long). */
  public static @NotNull FormatterKey getLongFormatProvider(@Nullable String pattern) {
    return new FormatterKey("long", () -> new Formatter() {
      @Override
      public @NotNull String format(@Nullable Object value) {
        return String.valueOf(value);
      }

      @Override
      public @NotNull Object parse(@NotNull String text) throws ParseException {
        try {
          return Long.valueOf(text.trim());
        }
        catch (NumberFormatException e) {
          throw new ParseException("not a whole number: " + text, 0);
        }
      }
    });
  }

  /** Timestamps without a zone (a Timestamp): yyyy-MM-dd [HH:mm[:ss][.fraction]], or the pattern. */
  public static @NotNull FormatterKey getTimestampFormatProvider(@NotNull GridColumn column, @Nullable String pattern) {
    DateTimeFormatter format = pattern == null ? TIMESTAMP : DateTimeFormatter.ofPattern(pattern);
    return temporal("timestamp:" + pattern, format, pattern == null ? DISPLAY_TIMESTAMP : format,
                    t -> Timestamp.valueOf(LocalDateTime.from(t)),
                    v -> v instanceof Timestamp ts ? ts.toLocalDateTime() : (TemporalAccessor)v);
  }

  /**
   * Timestamps with a zone offset (a TimeZonedTimestamp): yyyy-MM-dd [HH:mm[:ss][.fraction]][+HH[:mm]], or the pattern; a text without
   * an offset is in the default offset (a date alone is its midnight). A Timestamp (an instant) is shown in the default zone.
   */
  public static @NotNull FormatterKey getZonedTimestampFormatProvider(@NotNull GridColumn column, @Nullable String pattern) {
    DateTimeFormatter format = pattern == null ? ZONED_TIMESTAMP : DateTimeFormatter.ofPattern(pattern);
    return temporal("zonedTimestamp:" + pattern, format, pattern == null ? TimeZonedTimestamp.FORMAT : format,
                    t -> new TimeZonedTimestamp(t.isSupported(ChronoField.OFFSET_SECONDS) ? OffsetDateTime.from(t)
                                                : LocalDateTime.from(t).atOffset(DataGridFormattersUtilCore.getDefaultOffset())),
                    v -> v instanceof TimeZonedTimestamp z ? z.getValue()
                         : v instanceof Timestamp ts ? ts.toInstant().atZone(ZoneId.systemDefault()) : (TemporalAccessor)v);
  }

  /** Dates (a java.sql.Date): yyyy-MM-dd, or the pattern. */
  public static @NotNull FormatterKey getDateFormatProvider(@NotNull GridColumn column, @Nullable String pattern) {
    DateTimeFormatter format = pattern == null ? DateTimeFormatter.ISO_LOCAL_DATE : DateTimeFormatter.ofPattern(pattern);
    return temporal("date:" + pattern, format, format, t -> java.sql.Date.valueOf(LocalDate.from(t)),
                    v -> v instanceof java.sql.Date d ? d.toLocalDate() : (TemporalAccessor)v);
  }

  /** A formatter of date-time values: the text parsed with the format into the value, the value (as a temporal) shown in the display format. */
  public static @NotNull FormatterKey temporal(@NotNull String id, @NotNull DateTimeFormatter format, @NotNull DateTimeFormatter display,
                                        @NotNull Function<TemporalAccessor, Object> toValue,
                                        @NotNull Function<Object, TemporalAccessor> toTemporal) {
    return new FormatterKey(id, () -> new Formatter() {
      @Override
      public @NotNull String format(@Nullable Object value) {
        return value == null ? "" : display.format(toTemporal.apply(value));
      }

      @Override
      public @NotNull Object parse(@NotNull String text) throws ParseException {
        try {
          return toValue.apply(format.parse(text.trim()));
        }
        catch (RuntimeException e) {
          throw new ParseException(text + ": " + e.getMessage(), 0);
        }
      }
    });
  }
}
