package com.intellij.database.console.ssh;

/** An SSH tunnel a data source's driver connects through: the port on this machine it listens on. */
public final class DatabaseSshTunnel {
  public final int localPort;

  public DatabaseSshTunnel(int localPort) {
    this.localPort = localPort;
  }
}
