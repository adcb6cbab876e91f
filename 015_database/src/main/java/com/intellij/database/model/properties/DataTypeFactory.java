package com.intellij.database.model.properties;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;

/** Makes data types from their specifications, such as {@code varchar(100)} or {@code numeric(10, 2)}. */
public final class DataTypeFactory {
  private DataTypeFactory() {
  }

  public static @NotNull DataType of(@NotNull String specification) {
    return DataType.parse(specification);
  }
}
