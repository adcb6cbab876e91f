// Stand-in for the data grid platform: the formats (of numbers, dates) made for cell editors, kept for reuse.
package com.intellij.database.run.ui.grid.editors;

import org.jetbrains.annotations.NotNull;

import java.text.Format;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class FormatsCache {
  private final Map<String, Format> myFormats = new ConcurrentHashMap<>();

  public @NotNull Format get(@NotNull String pattern, @NotNull Function<String, ? extends Format> factory) {
    return myFormats.computeIfAbsent(pattern, factory);
  }
}
