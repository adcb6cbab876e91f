package com.intellij.database.types;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;

/** A type known by its specification only, not resolved against the types of a model. */
public final class DasUnresolvedTypeReference implements DasType {
  private final DataType myDataType;

  private DasUnresolvedTypeReference(@NotNull DataType dataType) {
    myDataType = dataType;
  }

  public static @NotNull DasType of(@NotNull DataType dataType) {
    return dataType == DataType.UNKNOWN ? DasTypeSystemBase.UNKNOWN : new DasUnresolvedTypeReference(dataType);
  }

  /** The type of the specification, as the data type factory reads it. */
  public static @NotNull DasType of(@NotNull String specification) {
    return of(com.intellij.database.model.properties.DataTypeFactory.of(specification));
  }

  @Override
  public @NotNull String getSpecification() {
    return myDataType.getSpecification();
  }

  @Override
  public @NotNull DataType toDataType() {
    return myDataType;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DasUnresolvedTypeReference r && r.myDataType.equals(myDataType);
  }

  @Override
  public int hashCode() {
    return myDataType.hashCode();
  }

  @Override
  public String toString() {
    return getSpecification();
  }
}
