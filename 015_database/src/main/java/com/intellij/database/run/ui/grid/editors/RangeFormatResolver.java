/*
 * Picks a range formatter for a grid column by matching the column's type name and database
 * against a fixed table of six PostgreSQL range types. The static resolveFormatter scans the
 * constants in declaration order and hands the first match to that constant's getFormatter, which
 * builds the formatter for the range's element type and wraps it as a FakeRangeFormatter. Most
 * constants reuse a formatter kept in the shared FormatsCache; NUMERIC instead asks the
 * FormatterCreator for a new one keyed on the column.
 */
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.extractors.ObjectFormatter;

import org.jetbrains.annotations.NotNull;

public enum RangeFormatResolver {
  INT4("int4range", Dbms.POSTGRES) {
    @NotNull
    @Override
    FakeRangeFormatter getFormatter(@NotNull ObjectFormatter formatter, @NotNull FormatterCreator formatterCreator,
                                    @NotNull FormatsCache formatsCache, @NotNull GridColumn column) {
      // int4range and int8range share the same long format provider, so both get the cached long
      // formatter rather than separate 32-bit and 64-bit ones.
      return wrap(formatsCache.get(FormatsCache.getLongFormatProvider(null), formatterCreator));
    }
  },
  INT8("int8range", Dbms.POSTGRES) {
    @NotNull
    @Override
    FakeRangeFormatter getFormatter(@NotNull ObjectFormatter formatter, @NotNull FormatterCreator formatterCreator,
                                    @NotNull FormatsCache formatsCache, @NotNull GridColumn column) {
      return wrap(formatsCache.get(FormatsCache.getLongFormatProvider(null), formatterCreator));
    }
  },
  NUMERIC("numrange", Dbms.POSTGRES) {
    @NotNull
    @Override
    FakeRangeFormatter getFormatter(@NotNull ObjectFormatter formatter, @NotNull FormatterCreator formatterCreator,
                                    @NotNull FormatsCache formatsCache, @NotNull GridColumn column) {
      // Unlike the other constants, this skips FormatsCache and creates the formatter directly
      // from a decimal key built from the column, so a fresh formatter comes back on each call.
      return wrap(formatterCreator.create(FormatterCreator.getDecimalKey(column, null)));
    }
  },
  TIMESTAMP("tsrange", Dbms.POSTGRES) {
    @NotNull
    @Override
    FakeRangeFormatter getFormatter(@NotNull ObjectFormatter formatter, @NotNull FormatterCreator formatterCreator,
                                    @NotNull FormatsCache formatsCache, @NotNull GridColumn column) {
      // The provider is built from the column, so timestamp formatting can depend on that column's
      // own properties.
      return wrap(formatsCache.get(FormatsCache.getTimestampFormatProvider(column, null), formatterCreator));
    }
  },
  TIMESTAMP_TZ("tstzrange", Dbms.POSTGRES) {
    @NotNull
    @Override
    FakeRangeFormatter getFormatter(@NotNull ObjectFormatter formatter, @NotNull FormatterCreator formatterCreator,
                                    @NotNull FormatsCache formatsCache, @NotNull GridColumn column) {
      return wrap(formatsCache.get(FormatsCache.getZonedTimestampFormatProvider(column, null), formatterCreator));
    }
  },
  DATE("daterange", Dbms.POSTGRES) {
    @NotNull
    @Override
    FakeRangeFormatter getFormatter(@NotNull ObjectFormatter formatter, @NotNull FormatterCreator formatterCreator,
                                    @NotNull FormatsCache formatsCache, @NotNull GridColumn column) {
      return wrap(formatsCache.get(FormatsCache.getDateFormatProvider(column, null), formatterCreator));
    }
  };

  /**
   * The range type name that getTypeName of a column must equal for this constant to apply.
   */
  private final String myColumnName;
  private final Dbms myDbms;

  RangeFormatResolver(@NotNull String columnName, @NotNull Dbms dbms) {
    myColumnName = columnName;
    myDbms = dbms;
  }

  @NotNull
  FakeRangeFormatter wrap(@NotNull Formatter formatter) {
    return new FakeRangeFormatter(formatter);
  }

  private boolean isSuitable(@NotNull GridColumn column, @NotNull Dbms dbms) {
    // The database is compared by reference and the type name is case-sensitive; a null type name
    // never matches, because equals on null returns false.
    return myDbms == dbms && myColumnName.equals(column.getTypeName());
  }

  @NotNull
  abstract FakeRangeFormatter getFormatter(@NotNull ObjectFormatter formatter, @NotNull FormatterCreator formatterCreator,
                                           @NotNull FormatsCache formatsCache, @NotNull GridColumn column);

  @NotNull
  public static FakeRangeFormatter resolveFormatter(@NotNull ObjectFormatter formatter, @NotNull GridColumn column,
                                                    @NotNull Dbms dbms, @NotNull FormatterCreator formatterCreator,
                                                    @NotNull FormatsCache formatsCache) {
    // The first match wins, so for example a PostgreSQL column typed numrange reaches NUMERIC
    // after the four constants before it fail.
    for (RangeFormatResolver resolver : values()) {
      if (resolver.isSuitable(column, dbms)) {
        return resolver.getFormatter(formatter, formatterCreator, formatsCache, column);
      }
    }
    // Callers get an exception rather than null, for example for an int4range column reported
    // under another database.
    throw new IllegalArgumentException("No resolver for column: " + column);
  }
}
