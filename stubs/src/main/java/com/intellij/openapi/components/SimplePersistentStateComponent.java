// Stand-in for the host platform.
package com.intellij.openapi.components;

/** A persistent component whose state is a BaseState, replaced as a whole when loaded. */
public abstract class SimplePersistentStateComponent<T extends BaseState> implements PersistentStateComponent<T> {
  private volatile T state;

  protected SimplePersistentStateComponent(T initialState) {
    state = initialState;
  }

  @Override
  public T getState() {
    return state;
  }

  @Override
  public void loadState(T state) {
    this.state = state;
  }
}
