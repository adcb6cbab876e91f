package com.intellij.database.access;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where {@link DatabaseCredentials} keeps secrets, by key. */
public abstract class CredentialManager {
  public abstract @Nullable String get(@NotNull String key);

  public abstract void set(@NotNull String key, @Nullable String value);
}
