// Stand-in for the host platform's remote-servers API.
package com.intellij.remoteServer.configuration;

/** A configured remote server: its name, kind and settings. */
public final class RemoteServer<C extends ServerConfiguration> {
  private final String myName;
  private final ServerType<C> myType;
  private final C myConfiguration;

  public RemoteServer(String name, ServerType<C> type, C configuration) {
    myName = name;
    myType = type;
    myConfiguration = configuration;
  }

  public String getName() {
    return myName;
  }

  public ServerType<C> getType() {
    return myType;
  }

  public C getConfiguration() {
    return myConfiguration;
  }
}
