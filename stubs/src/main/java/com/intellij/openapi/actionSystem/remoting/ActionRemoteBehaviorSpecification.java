// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.remoting;

/** Where an action runs when the user interface and the backend are apart. */
public interface ActionRemoteBehaviorSpecification {
  /** Runs in the user interface's process. */
  interface Frontend extends ActionRemoteBehaviorSpecification {
  }
}
