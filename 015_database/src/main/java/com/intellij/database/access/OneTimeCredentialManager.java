package com.intellij.database.access;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reads what it wasn't told from its backend; what it is told stays with it and doesn't reach the backend. */
public class OneTimeCredentialManager extends LocalCredentialManager {
  private static final String REMOVED = "\0";
  private final CredentialManager myBackend;

  public OneTimeCredentialManager(@NotNull CredentialManager backend) {
    myBackend = backend;
  }

  @Override
  public @Nullable String get(@NotNull String key) {
    String own = super.get(key);
    if (own == null) return myBackend.get(key);
    return REMOVED.equals(own) ? null : own;
  }

  @Override
  public void set(@NotNull String key, @Nullable String value) {
    super.set(key, value == null ? REMOVED : value);
  }
}
