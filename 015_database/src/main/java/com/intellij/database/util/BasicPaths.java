package com.intellij.database.util;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/** Paths of model elements. */
public final class BasicPaths {
  private BasicPaths() {
  }

  @Contract("null -> null; !null -> !null")
  public static @Nullable ObjectPath of(@Nullable BasicElement element) {
    return ObjectPaths.of(element);
  }
}
