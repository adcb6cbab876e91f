// Stand-in for the host platform: how to log in to a machine over SSH.
package com.intellij.remote;

import java.util.Objects;

/** Host, port and user of an SSH login, with a private key file or a password. */
public final class RemoteCredentials {
  private final String myHost;
  private final int myPort;
  private final String myUserName;
  private final String myPassword;
  private final String myPrivateKeyFile;

  public RemoteCredentials(String host, int port, String userName, String password, String privateKeyFile) {
    myHost = host;
    myPort = port;
    myUserName = userName;
    myPassword = password;
    myPrivateKeyFile = privateKeyFile;
  }

  public String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }

  public String getUserName() {
    return myUserName;
  }

  public String getPassword() {
    return myPassword;
  }

  public String getPrivateKeyFile() {
    return myPrivateKeyFile;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RemoteCredentials c && myHost.equals(c.myHost) && myPort == c.myPort && Objects.equals(myUserName, c.myUserName) &&
           Objects.equals(myPassword, c.myPassword) && Objects.equals(myPrivateKeyFile, c.myPrivateKeyFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myHost, myPort, myUserName);
  }
}
