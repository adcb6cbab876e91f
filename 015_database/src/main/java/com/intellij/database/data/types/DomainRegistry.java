// Stand-in for the data grid platform: the domains (the types of values) of a DBMS.
package com.intellij.database.data.types;

import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DomainRegistry {
  @NotNull List<Domain> getDomains();

  /** The column's domain: the one of its type name, else the one of its JDBC type's kind of value; null when none is. */
  default @Nullable Domain getDomain(@NotNull ColumnDescriptor column) {
    String typeName = column.getTypeName();
    String simple = typeName == null ? "" : typeName.replaceFirst("\\(.*", "").trim();
    for (Domain domain : getDomains()) {
      if (domain.simpleName().equalsIgnoreCase(simple)) return domain;
    }
    LogicalType logical = BaseDomainRegistry.logicalType(column.getType());
    if (logical == LogicalType.UNKNOWN) return null;
    for (Domain domain : getDomains()) {
      if (domain.getLogicType() == logical) return domain;
    }
    return null;
  }
}
