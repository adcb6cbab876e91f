// Stand-in for the data grid platform: the kinds of values of columns, whatever their SQL type.
package com.intellij.database.data.types;

public enum LogicalType {
  UNKNOWN, BOOLEAN, NUMBER, UNSIGNED_NUMBER, FIXED_POINT_NUMBER, TEXT, CHAR, BINARY, DATE, TIME, TIME_WITH_TIMEZONE, TIMESTAMP,
  TIMESTAMP_WITH_TIMEZONE, UUID, JSON, XML, ARRAY, STRUCT, INTERVAL, GEOMETRY
}
