// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent;

/** A request to the container daemon or its command line could not be carried out. */
public class ApiTaskException extends Exception {
  public ApiTaskException(String message) {
    super(message);
  }
}
