package com.intellij.database.extensions;

import org.jetbrains.annotations.NotNull;

/** Receives what a data loader script reads from a file: the column names and types, then the rows, and its messages. */
public interface DataConsumer {
  void consumeColumns(String[] names, Class<?>[] types);

  void consume(Object @NotNull ... row);

  void consumeMessage(String message);
}
