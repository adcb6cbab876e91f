package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Source texts kept in memory. */
public class MemoryTextStorage implements ModelTextStorage {
  private final Map<String, String> myTexts = new ConcurrentHashMap<>();

  @Override
  public @Nullable String getText(@NotNull String key) {
    return myTexts.get(key);
  }

  @Override
  public void setText(@NotNull String key, @Nullable String text) {
    if (text == null) myTexts.remove(key);
    else myTexts.put(key, text);
  }

  @Override
  public void clear() {
    myTexts.clear();
  }
}
