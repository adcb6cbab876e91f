// Stand-in for the host platform.
package com.intellij.openapi.components;

/** A service whose state the host loads when it is created and saves on quit or when it is disposed (see HostStateStore). */
public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);

  /** Called instead of loadState when the storage holds nothing for the component. */
  default void noStateLoaded() {}

  /** Called once after the state is loaded (or found missing). */
  default void initializeComponent() {}
}
