package com.intellij.database.model;

import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;

/** An object with a type: a column, an argument. */
public interface DasTypedObject extends DasObject {
  @NotNull DasType getDasType();
}
