// Stand-in for the host platform: a named SSH configuration of the settings.
package com.intellij.ssh.config.unified;

import com.intellij.remote.RemoteCredentials;

/** A named SSH login: host, port, user and a private key file or a password. */
public final class SshConfig {
  private final String myName;
  private final String myHost;
  private final int myPort;
  private final String myUsername;
  private final String myPassword;
  private final String myKeyPath;

  public SshConfig(String name, String host, int port, String username, String password, String keyPath) {
    myName = name;
    myHost = host;
    myPort = port;
    myUsername = username;
    myPassword = password;
    myKeyPath = keyPath;
  }

  public String getName() {
    return myName;
  }

  /** The id settings refer to it by: its name here. */
  public String getId() {
    return getName();
  }

  public String getHost() {
    return myHost;
  }

  public RemoteCredentials copyToCredentials() {
    return new RemoteCredentials(myHost, myPort, myUsername, myPassword, myKeyPath);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SshConfig c && myName.equals(c.myName) && copyToCredentials().equals(c.copyToCredentials());
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
