// Stand-in for the data grid platform: the domain of a column in a DBMS, from its JDBC type.
package com.intellij.database.data.types;

import com.intellij.database.Dbms;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.data.types.domain.TextDomain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;

public final class BaseDomainRegistry {
  private BaseDomainRegistry() {
  }

  public static @Nullable Domain getDomain(@NotNull Dbms dbms, @Nullable Version version, @NotNull ColumnDescriptor column, boolean strict) {
    String typeName = column.getTypeName();
    LogicalType logical = logicalType(column.getType());
    if (typeName == null || typeName.isEmpty()) {
      if (strict && logical == LogicalType.UNKNOWN) return null;
      typeName = defaultTypeName(logical);
    }
    String simple = typeName.contains("(") ? typeName.substring(0, typeName.indexOf('(')).trim() : typeName;
    String full = typeName;
    if (!typeName.contains("(") && column instanceof SizeProvider sp && sp.getSize() > 0 &&
        (logical == LogicalType.TEXT || logical == LogicalType.CHAR || logical == LogicalType.FIXED_POINT_NUMBER)) {
      full = typeName + "(" + sp.getSize() + (logical == LogicalType.FIXED_POINT_NUMBER && sp.getScale() > 0 ? "," + sp.getScale() : "") + ")";
    }
    return domain(full, simple, logical);
  }

  /** The domains a value of the DBMS can have: one of each kind of value (its default type name). */
  public static @NotNull DomainRegistry get(@NotNull Dbms dbms, @Nullable Version version) {
    java.util.List<Domain> domains = new java.util.ArrayList<>();
    for (LogicalType type : java.util.List.of(LogicalType.BOOLEAN, LogicalType.NUMBER, LogicalType.FIXED_POINT_NUMBER, LogicalType.TEXT,
                                              LogicalType.DATE, LogicalType.TIME, LogicalType.TIMESTAMP)) {
      domains.add(domain(defaultTypeName(type), defaultTypeName(type), type));
    }
    return () -> domains;
  }

  /** A domain of text for a text type, a plain one for the others. */
  private static @NotNull Domain domain(@NotNull String name, @NotNull String simpleName, @NotNull LogicalType type) {
    return type == LogicalType.TEXT || type == LogicalType.CHAR ? new TextDomain(name, simpleName, type) : new Domain.Simple(name, simpleName, type);
  }

  public static @NotNull LogicalType logicalType(int jdbcType) {
    return switch (jdbcType) {
      case Types.BOOLEAN, Types.BIT -> LogicalType.BOOLEAN;
      case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE -> LogicalType.NUMBER;
      case Types.DECIMAL, Types.NUMERIC -> LogicalType.FIXED_POINT_NUMBER;
      case Types.CHAR, Types.NCHAR -> LogicalType.CHAR;
      case Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB -> LogicalType.TEXT;
      case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> LogicalType.BINARY;
      case Types.DATE -> LogicalType.DATE;
      case Types.TIME -> LogicalType.TIME;
      case Types.TIME_WITH_TIMEZONE -> LogicalType.TIME_WITH_TIMEZONE;
      case Types.TIMESTAMP -> LogicalType.TIMESTAMP;
      case Types.TIMESTAMP_WITH_TIMEZONE -> LogicalType.TIMESTAMP_WITH_TIMEZONE;
      case Types.ARRAY -> LogicalType.ARRAY;
      case Types.STRUCT -> LogicalType.STRUCT;
      case Types.SQLXML -> LogicalType.XML;
      default -> LogicalType.UNKNOWN;
    };
  }

  private static @NotNull String defaultTypeName(@NotNull LogicalType type) {
    return switch (type) {
      case BOOLEAN -> "BOOLEAN";
      case NUMBER, UNSIGNED_NUMBER -> "INTEGER";
      case FIXED_POINT_NUMBER -> "DECIMAL";
      case CHAR -> "CHAR";
      case BINARY -> "BLOB";
      case DATE -> "DATE";
      case TIME, TIME_WITH_TIMEZONE -> "TIME";
      case TIMESTAMP, TIMESTAMP_WITH_TIMEZONE -> "TIMESTAMP";
      default -> "TEXT";
    };
  }
}
