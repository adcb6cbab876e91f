package com.intellij.database.util;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

/** A column known by its name and SQL type name only (its JDBC type is OTHER, its number 0 unless a subclass knows it). */
public class TypeNameColumnDescriptor implements ColumnDescriptor {
  private final String myName;
  private final String myTypeName;

  public TypeNameColumnDescriptor(@NotNull String name, @NotNull String typeName) {
    myName = name;
    myTypeName = typeName;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public int getColumnNumber() {
    return 0;
  }

  @Override
  public int getType() {
    return java.sql.Types.OTHER;
  }

  @Override
  public @NotNull String getTypeName() {
    return myTypeName;
  }

  @Override
  public @NotNull Set<Attribute> getAttributes() {
    return Collections.emptySet();
  }

  @Override
  public String toString() {
    return myName + " " + myTypeName;
  }
}
