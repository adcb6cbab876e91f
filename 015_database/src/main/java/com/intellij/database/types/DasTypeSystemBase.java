package com.intellij.database.types;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;

/** The types every type system has. */
public final class DasTypeSystemBase {
  /** The type of an object whose type is not known. */
  public static final DasType UNKNOWN = new DasType() {
    @Override
    public @NotNull String getSpecification() {
      return "";
    }

    @Override
    public @NotNull DataType toDataType() {
      return DataType.UNKNOWN;
    }

    @Override
    public String toString() {
      return "unknown";
    }
  };

  private DasTypeSystemBase() {
  }
}
