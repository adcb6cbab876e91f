package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/** An SSH tunnel a data source's connections go through: the SSH server, its user and the local end of the tunnel. */
public final class DataSourceSshTunnelConfiguration {
  public boolean myEnabled;
  public @Nullable String myHost;
  public int myPort = 22;
  public @Nullable String myUser;
  /** The local port of the tunnel; 0: any free port. */
  public int myLocalPort;

  public int getLocalPort() {
    return myLocalPort;
  }

  public @NotNull DataSourceSshTunnelConfiguration copy() {
    DataSourceSshTunnelConfiguration copy = new DataSourceSshTunnelConfiguration();
    copy.myEnabled = myEnabled;
    copy.myHost = myHost;
    copy.myPort = myPort;
    copy.myUser = myUser;
    copy.myLocalPort = myLocalPort;
    return copy;
  }

  /** The data source's tunnel when it is turned on, else null. */
  public static @Nullable DataSourceSshTunnelConfiguration getEnabledSshConfiguration(@NotNull LocalDataSource dataSource) {
    DataSourceSshTunnelConfiguration cfg = dataSource.getSshConfiguration();
    return cfg != null && cfg.myEnabled ? cfg : null;
  }

  public static boolean hasTunnel(@NotNull LocalDataSource dataSource) {
    return getEnabledSshConfiguration(dataSource) != null;
  }

  public static boolean equal(@Nullable DataSourceSshTunnelConfiguration a, @Nullable DataSourceSshTunnelConfiguration b) {
    if (a == null || b == null) return a == b;
    return a.myEnabled == b.myEnabled && Objects.equals(a.myHost, b.myHost) && a.myPort == b.myPort &&
           Objects.equals(a.myUser, b.myUser) && a.myLocalPort == b.myLocalPort;
  }
}
