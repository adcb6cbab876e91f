package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Takes the named values of an object one by one. */
@FunctionalInterface
public interface NameValueConsumer<V> {
  void accept(@NotNull String name, @Nullable V value);
}
