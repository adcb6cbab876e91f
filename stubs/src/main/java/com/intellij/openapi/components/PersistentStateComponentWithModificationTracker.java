// Stand-in for the host platform.
package com.intellij.openapi.components;

/** A persistent component that counts the changes of its state. */
public interface PersistentStateComponentWithModificationTracker<T> extends PersistentStateComponent<T> {
  long getStateModificationCount();
}
