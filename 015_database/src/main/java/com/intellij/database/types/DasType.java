package com.intellij.database.types;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;

/** The type of a column, an argument or a variable. */
public interface DasType {
  @NotNull String getSpecification();

  @NotNull DataType toDataType();
}
