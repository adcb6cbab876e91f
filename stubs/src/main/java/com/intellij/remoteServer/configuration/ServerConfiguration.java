// Stand-in for the host platform's remote-servers API.
package com.intellij.remoteServer.configuration;

/** The settings of a remote server (a deployment target such as a container daemon). */
public abstract class ServerConfiguration {
}
