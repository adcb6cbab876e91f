package com.intellij.database.access;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Secrets kept in memory only: the working copy of a settings dialog, or the passwords kept for the session. */
public class LocalCredentialManager extends CredentialManager {
  private final Map<String, String> mySecrets = new ConcurrentHashMap<>();

  @Override
  public @Nullable String get(@NotNull String key) {
    return mySecrets.get(key);
  }

  @Override
  public void set(@NotNull String key, @Nullable String value) {
    if (value == null) mySecrets.remove(key);
    else mySecrets.put(key, value);
  }
}
