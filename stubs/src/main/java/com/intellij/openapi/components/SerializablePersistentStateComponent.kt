// Stand-in for the host platform.
package com.intellij.openapi.components

/** A component whose state is one immutable (kotlinx-serializable) value, replaced as a whole by updateState. */
abstract class SerializablePersistentStateComponent<T : Any>(initialState: T) : PersistentStateComponent<T> {
  @Volatile
  private var current: T = initialState

  override fun getState(): T = current

  override fun loadState(state: T) {
    current = state
  }

  @Synchronized
  fun updateState(updateFunction: (currentState: T) -> T): T {
    current = updateFunction(current)
    return current
  }
}
