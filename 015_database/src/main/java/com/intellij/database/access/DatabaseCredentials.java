package com.intellij.database.access;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The passwords of data sources. A data source whose password storage is {@link LocalDataSource.Storage#PERSIST} keeps it in the
 * credential store; one with {@link LocalDataSource.Storage#SESSION} until the program ends; one with NEVER not at all.
 */
public class DatabaseCredentials {
  private static final DatabaseCredentials ourInstance = new DatabaseCredentials(GlobalStrictCredentialManager.INSTANCE);
  private static final LocalCredentialManager ourSession = new LocalCredentialManager();

  private final CredentialManager myManager;

  public DatabaseCredentials(@NotNull CredentialManager manager) {
    myManager = manager;
  }

  public static @NotNull DatabaseCredentials getInstance() {
    return ourInstance;
  }

  public @NotNull CredentialManager getCredentialManager() {
    return myManager;
  }

  private static @NotNull String key(@NotNull DatabaseConnectionPoint point, @NotNull String what) {
    return "db." + point.getDataSource().getUniqueId() + "." + what;
  }

  private @Nullable CredentialManager managerFor(@NotNull DatabaseConnectionPoint point) {
    if (!(myManager instanceof GlobalStrictCredentialManager)) return myManager;
    return switch (LocalDataSource.getPasswordStorage(point)) {
      case PERSIST -> myManager;
      case SESSION -> ourSession;
      case NEVER -> null;
    };
  }

  public @Nullable OneTimeString loadPassword(@NotNull DatabaseConnectionPoint point) {
    CredentialManager manager = managerFor(point);
    String value = manager == null ? null : manager.get(key(point, "password"));
    return value == null ? null : new OneTimeString(value);
  }

  public void storePassword(@NotNull DatabaseConnectionPoint point, @Nullable OneTimeString password) {
    CredentialManager manager = managerFor(point);
    if (manager != null) manager.set(key(point, "password"), password == null ? null : password.toString(false));
  }

  /** The passphrase of the data source's SSL client key. */
  public @Nullable String getSslPassphrase(@NotNull DatabaseConnectionPoint point) {
    CredentialManager manager = managerFor(point);
    return manager == null ? null : manager.get(key(point, "ssl.passphrase"));
  }

  public void setSslPassphrase(@NotNull DatabaseConnectionPoint point, @Nullable String passphrase) {
    CredentialManager manager = managerFor(point);
    if (manager != null) manager.set(key(point, "ssl.passphrase"), passphrase);
  }
}
