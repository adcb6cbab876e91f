// Stand-in for the data grid platform: a timestamp with its zone offset (a value of a timestamp-with-time-zone column), shown in its
// offset.
package com.intellij.database.extractors.tz;

import org.jetbrains.annotations.NotNull;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;

public final class TimeZonedTimestamp {
  /** yyyy-MM-dd HH:mm:ss, the fraction of a second when there is one, the offset (+03:00). */
  public static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
    .appendPattern("uuuu-MM-dd HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).appendPattern("xxx").toFormatter();

  private final OffsetDateTime myValue;

  public TimeZonedTimestamp(@NotNull OffsetDateTime value) {
    myValue = value;
  }

  public @NotNull Temporal getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TimeZonedTimestamp t && t.myValue.equals(myValue);
  }

  @Override
  public int hashCode() {
    return myValue.hashCode();
  }

  @Override
  public String toString() {
    return FORMAT.format(myValue);
  }
}
