package com.intellij.database.dataSource.connection;

import org.jetbrains.annotations.NotNull;

/** Who asks for a connection: named ones show in the list of sessions, anonymous ones (a helper's short query) don't. */
public abstract class ConnectionRequestor {
  public abstract @NotNull String getName();

  /** A requestor that is not shown anywhere. */
  public static final class Anonymous extends ConnectionRequestor {
    @Override
    public @NotNull String getName() {
      return "";
    }
  }
}
