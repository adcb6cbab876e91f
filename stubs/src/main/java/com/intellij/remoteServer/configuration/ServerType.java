// Stand-in for the host platform's remote-servers API.
package com.intellij.remoteServer.configuration;

/** A kind of remote server: its id and the settings a new one starts with. */
public abstract class ServerType<C extends ServerConfiguration> {
  private final String myId;

  protected ServerType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public abstract C createDefaultConfiguration();
}
