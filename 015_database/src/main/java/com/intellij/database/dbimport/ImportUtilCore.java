package com.intellij.database.dbimport;

import com.intellij.database.Dbms;
import com.intellij.database.data.types.LogicalType;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.AutoValueDescriptor;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasUnresolvedTypeReference;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The column types of an import: descriptors of the source and target columns, the type a column of one database system
 * gets in another, and the type that fits the values of a column read from a file.
 */
public class ImportUtilCore {
  protected ImportUtilCore() {
  }

  private static final Map<String, LogicalType> LOGICAL_TYPES = Map.ofEntries(
    Map.entry("boolean", LogicalType.BOOLEAN), Map.entry("bool", LogicalType.BOOLEAN), Map.entry("bit", LogicalType.BOOLEAN),
    Map.entry("tinyint", LogicalType.NUMBER), Map.entry("smallint", LogicalType.NUMBER), Map.entry("mediumint", LogicalType.NUMBER),
    Map.entry("int", LogicalType.NUMBER), Map.entry("integer", LogicalType.NUMBER), Map.entry("int2", LogicalType.NUMBER),
    Map.entry("int4", LogicalType.NUMBER), Map.entry("int8", LogicalType.NUMBER), Map.entry("bigint", LogicalType.NUMBER),
    Map.entry("serial", LogicalType.NUMBER), Map.entry("bigserial", LogicalType.NUMBER), Map.entry("real", LogicalType.NUMBER),
    Map.entry("float", LogicalType.NUMBER), Map.entry("float4", LogicalType.NUMBER), Map.entry("float8", LogicalType.NUMBER),
    Map.entry("double", LogicalType.NUMBER), Map.entry("double precision", LogicalType.NUMBER),
    Map.entry("numeric", LogicalType.FIXED_POINT_NUMBER), Map.entry("decimal", LogicalType.FIXED_POINT_NUMBER),
    Map.entry("char", LogicalType.CHAR), Map.entry("character", LogicalType.CHAR), Map.entry("bpchar", LogicalType.CHAR),
    Map.entry("varchar", LogicalType.TEXT), Map.entry("character varying", LogicalType.TEXT), Map.entry("text", LogicalType.TEXT),
    Map.entry("tinytext", LogicalType.TEXT), Map.entry("mediumtext", LogicalType.TEXT), Map.entry("longtext", LogicalType.TEXT),
    Map.entry("nvarchar", LogicalType.TEXT), Map.entry("clob", LogicalType.TEXT), Map.entry("string", LogicalType.TEXT),
    Map.entry("bytea", LogicalType.BINARY), Map.entry("blob", LogicalType.BINARY), Map.entry("longblob", LogicalType.BINARY),
    Map.entry("binary", LogicalType.BINARY), Map.entry("varbinary", LogicalType.BINARY),
    Map.entry("date", LogicalType.DATE), Map.entry("time", LogicalType.TIME), Map.entry("timetz", LogicalType.TIME_WITH_TIMEZONE),
    Map.entry("timestamp", LogicalType.TIMESTAMP), Map.entry("datetime", LogicalType.TIMESTAMP),
    Map.entry("timestamptz", LogicalType.TIMESTAMP_WITH_TIMEZONE), Map.entry("uuid", LogicalType.UUID),
    Map.entry("json", LogicalType.JSON), Map.entry("jsonb", LogicalType.JSON), Map.entry("xml", LogicalType.XML));

  /** The logical type of a type name (its size and suffix aside); UNKNOWN for a name this table doesn't know. */
  public static @NotNull LogicalType logicalType(@Nullable String typeName) {
    if (typeName == null) return LogicalType.UNKNOWN;
    String name = DataType.parse(typeName).typeName.trim().toLowerCase(Locale.ROOT);
    if (name.endsWith(" unsigned")) name = name.substring(0, name.length() - " unsigned".length());
    if (LOGICAL_TYPES.containsKey(name)) return LOGICAL_TYPES.get(name);
    if (name.startsWith("timestamp") && name.contains("with time zone")) return LogicalType.TIMESTAMP_WITH_TIMEZONE;
    if (name.startsWith("timestamp")) return LogicalType.TIMESTAMP;
    if (name.startsWith("time") && name.contains("with time zone")) return LogicalType.TIME_WITH_TIMEZONE;
    if (name.startsWith("time ")) return LogicalType.TIME;
    return LogicalType.UNKNOWN;
  }

  /** The type name the database system gives values of the logical type (without a size). */
  public static @NotNull String typeNameOf(@NotNull LogicalType type, @NotNull Dbms dbms) {
    boolean pg = dbms.isPostgres(), my = dbms.isMysql();
    return switch (type) {
      case BOOLEAN -> "boolean";
      case NUMBER, UNSIGNED_NUMBER -> "integer";
      case FIXED_POINT_NUMBER -> pg ? "numeric" : "decimal";
      case CHAR -> "char";
      case BINARY -> pg ? "bytea" : "blob";
      case DATE -> "date";
      case TIME, TIME_WITH_TIMEZONE -> "time";
      case TIMESTAMP -> my ? "datetime" : "timestamp";
      case TIMESTAMP_WITH_TIMEZONE -> pg ? "timestamp with time zone" : my ? "datetime" : "timestamp";
      case UUID -> pg ? "uuid" : my ? "char(36)" : "varchar(36)";
      case JSON -> pg ? "jsonb" : my ? "json" : "text";
      default -> "text";
    };
  }

  private static final Map<String, Integer> JDBC_TYPES = Map.of(
    "boolean", Types.BOOLEAN, "integer", Types.INTEGER, "numeric", Types.NUMERIC, "decimal", Types.DECIMAL, "char", Types.CHAR,
    "date", Types.DATE, "time", Types.TIME, "timestamp", Types.TIMESTAMP, "datetime", Types.TIMESTAMP, "bigint", Types.BIGINT);

  private static int jdbcType(@NotNull DataType type) {
    String name = type.typeName.toLowerCase(Locale.ROOT);
    Integer t = JDBC_TYPES.get(name);
    if (t != null) return t;
    return switch (logicalType(name)) {
      case NUMBER -> name.contains("float") || name.contains("double") || name.equals("real") ? Types.DOUBLE : Types.INTEGER;
      case BINARY -> Types.VARBINARY;
      case BOOLEAN -> Types.BOOLEAN;
      case UUID, JSON, XML -> Types.OTHER;
      case TIMESTAMP_WITH_TIMEZONE -> Types.TIMESTAMP_WITH_TIMEZONE;
      case TIME_WITH_TIMEZONE -> Types.TIME_WITH_TIMEZONE;
      default -> Types.VARCHAR;
    };
  }

  /** A descriptor of a column of the name and type that takes any value (no default, not generated, nullable). */
  public static @NotNull AutoValueDescriptor asDescriptor(@NotNull String name, @NotNull DasType type) {
    return descriptor(name, -1, type, false, false, true);
  }

  /** The descriptor of a column of a table as an import writes it: its generated values, default and nullability. */
  public static @NotNull AutoValueDescriptor createDescriptor(@NotNull DasColumn column) {
    return descriptor(column.getName(), column.getPosition() - 1, column.getDasType(), column.getDefault() != null && isGenerated(column),
                      column.getDefault() != null, !column.isNotNull());
  }

  private static boolean isGenerated(@NotNull DasColumn column) {
    String def = column.getDefault();
    return def != null && (def.startsWith("nextval(") || def.equalsIgnoreCase("auto_increment") || def.contains("identity"));
  }

  private static @NotNull AutoValueDescriptor descriptor(@NotNull String name, int number, @NotNull DasType type,
                                                         boolean generated, boolean hasDefault, boolean nullable) {
    DataType dataType = type.toDataType();
    DataConsumer.Column column = new DataConsumer.Column(Math.max(number, 0), name, jdbcType(dataType), type.getSpecification(), null,
                                                         dataType.size, dataType.scale, null, null, null);
    return new AutoValueDescriptor.DelegateDescriptor(column, generated, hasDefault, nullable);
  }

  /** The type that a column of the type in the source system gets in the target system. */
  public static @NotNull DasType convertTypeName(@NotNull Dbms srcDbms, @NotNull Version srcVersion,
                                                 @NotNull Dbms dbms, @NotNull Version version, @NotNull DasType type) {
    if (srcDbms == dbms || type.getSpecification().isEmpty()) return type;
    return DasUnresolvedTypeReference.of(convertTypeName(srcDbms, srcVersion, dbms, version, type.getSpecification()));
  }

  /** The type name that the column described in the source system gets in the target system. */
  public static @NotNull String convertTypeName(@NotNull Dbms srcDbms, @NotNull Version srcVersion,
                                                @NotNull Dbms dbms, @NotNull Version version, @NotNull ColumnDescriptor column) {
    String typeName = column.getTypeName();
    return typeName == null || typeName.isEmpty()
           ? typeNameOf(com.intellij.database.data.types.BaseDomainRegistry.logicalType(column.getType()), dbms)
           : convertTypeName(srcDbms, srcVersion, dbms, version, typeName);
  }

  private static @NotNull String convertTypeName(@NotNull Dbms srcDbms, @NotNull Version srcVersion,
                                                 @NotNull Dbms dbms, @NotNull Version version, @NotNull String specification) {
    if (srcDbms == dbms) return specification;
    LogicalType logical = logicalType(specification);
    // a type this table doesn't know is kept as it is written: the target may well have it too
    if (logical == LogicalType.UNKNOWN) return specification;
    DataType type = DataType.parse(specification);
    String name = typeNameOf(logical, dbms);
    boolean sized = logical == LogicalType.TEXT && type.typeName.toLowerCase(Locale.ROOT).contains("char") ||
                    logical == LogicalType.CHAR || logical == LogicalType.FIXED_POINT_NUMBER;
    if (logical == LogicalType.TEXT && type.size != DataType.NO_SIZE) name = "varchar";
    if (logical == LogicalType.NUMBER) name = numberName(type.typeName.toLowerCase(Locale.ROOT), dbms);
    // an unsized decimal is decimal(10,0) on MySQL and MariaDB: the widest one keeps the values
    if (logical == LogicalType.FIXED_POINT_NUMBER && type.size == DataType.NO_SIZE && dbms.isMysql()) return name + "(65,30)";
    if (!sized || type.size == DataType.NO_SIZE || name.contains("(")) return name;
    return name + "(" + type.size + (type.scale > 0 ? "," + type.scale : "") + ")";
  }

  private static @NotNull String numberName(@NotNull String srcName, @NotNull Dbms dbms) {
    if (srcName.contains("big") || srcName.equals("int8")) return "bigint";
    if (srcName.contains("small") || srcName.equals("int2") || srcName.equals("tinyint")) return "smallint";
    if (srcName.contains("double") || srcName.equals("float8") || srcName.equals("float")) return dbms.isPostgres() ? "double precision" : "double";
    if (srcName.equals("real") || srcName.equals("float4")) return dbms.isMysql() ? "float" : "real";
    return "integer";
  }

  /** The domain a column of the producer's domain gets in the consumer's database system. */
  public static @Nullable Domain getConsumerDomain(@NotNull Dbms producerDbms, @NotNull Dbms consumerDbms, @NotNull Version consumerVersion,
                                                   @Nullable Domain producerDomain) {
    if (producerDomain == null || producerDbms == consumerDbms) return producerDomain;
    String name = convertTypeName(producerDbms, Version.INFINITY, consumerDbms, consumerVersion, producerDomain.name());
    return new Domain.Simple(name, DataType.parse(name).typeName, producerDomain.getLogicType());
  }

  /** The SQL type of a new column: the domain's, else the one that fits the column's values. */
  public static @NotNull String getSqlTypeName(@Nullable Domain domain, @NotNull ColumnDescriptor column, @Nullable List<? extends GridRow> rows,
                                               @NotNull Dbms producerDbms, @NotNull Dbms consumerDbms, @Nullable Version version) {
    if (domain != null && domain.getLogicType() != LogicalType.UNKNOWN) return domain.name();
    return getPreferredTypeBasedOnContent(column, rows, consumerDbms, version);
  }

  /**
   * The narrowest type that takes every value of the column in the rows: boolean, integer (bigint when one is too large; numeric beyond that),
   * numeric (outside PostgreSQL sized to the values' digits), date or timestamp when all non-empty values read as such; text otherwise, and for a column with no values.
   */
  public static @NotNull String getPreferredTypeBasedOnContent(@NotNull ColumnDescriptor column, @Nullable List<? extends GridRow> rows,
                                                               @NotNull Dbms dbms, @Nullable Version version) {
    boolean any = false, bool = true, integer = true, big = false, number = true, date = true, timestamp = true;
    int intDigits = 1, scale = 0;
    if (rows != null) {
      for (GridRow row : rows) {
        Object value = GridRow.getValue(row, column.getColumnNumber());
        if (value == null) continue;
        String s = value.toString().trim();
        if (s.isEmpty()) continue;
        any = true;
        bool &= s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false");
        BigDecimal n = parseNumber(s);
        number &= n != null;
        if (n != null) {
          intDigits = Math.max(intDigits, n.precision() - n.scale());
          scale = Math.max(scale, n.scale());
        }
        boolean isInt = n != null && n.scale() <= 0 && !s.contains(".") && !s.toLowerCase(Locale.ROOT).contains("e");
        // an integer too large for bigint is a decimal of its digits
        integer &= isInt && n.toBigInteger().bitLength() <= 63;
        if (isInt) big |= n.toBigInteger().bitLength() > 31;
        date &= isDate(s);
        timestamp &= isTimestamp(s);
      }
    }
    if (!any) return typeNameOf(LogicalType.TEXT, dbms);
    if (bool) return typeNameOf(LogicalType.BOOLEAN, dbms);
    if (integer) return big ? "bigint" : typeNameOf(LogicalType.NUMBER, dbms);
    // an unsized decimal keeps no fraction outside PostgreSQL (MariaDB reads it as decimal(10,0))
    if (number) return typeNameOf(LogicalType.FIXED_POINT_NUMBER, dbms) + (dbms.isPostgres() ? "" : "(" + (intDigits + scale) + "," + scale + ")");
    if (date) return typeNameOf(LogicalType.DATE, dbms);
    if (timestamp) return typeNameOf(LogicalType.TIMESTAMP, dbms);
    return typeNameOf(LogicalType.TEXT, dbms);
  }

  private static @Nullable BigDecimal parseNumber(@NotNull String s) {
    try {
      return new BigDecimal(s);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  private static boolean isDate(@NotNull String s) {
    try {
      LocalDate.parse(s);
      return true;
    }
    catch (DateTimeParseException e) {
      return false;
    }
  }

  private static boolean isTimestamp(@NotNull String s) {
    try {
      LocalDateTime.parse(s.replace(' ', 'T'));
      return true;
    }
    catch (DateTimeParseException e) {
      return false;
    }
  }
}
