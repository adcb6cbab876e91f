// Stand-in for the data grid platform: the type of the values of a column in a DBMS (its SQL name and logical type).
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.LogicalType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Domain {
  /** The SQL type name with its size (VARCHAR(255)). */
  @NotNull String name();

  /** The SQL type name alone (VARCHAR). */
  @NotNull String simpleName();

  @NotNull LogicalType getLogicType();

  /** How a value of the domain converts to another domain: a value stays the same in a domain of its kind (or when it is null). */
  default @NotNull TypeConversionHelper getTypeConversionHelper() {
    return (newDomain, value) -> value == null || newDomain.getLogicType() == getLogicType();
  }

  interface TypeConversionHelper {
    boolean willConvertedValueStayTheSame(@NotNull Domain newDomain, @Nullable Object value);
  }

  /** A domain of a type name and logical type. */
  record Simple(@NotNull String name, @NotNull String simpleName, @NotNull LogicalType getLogicType) implements Domain {
  }
}
