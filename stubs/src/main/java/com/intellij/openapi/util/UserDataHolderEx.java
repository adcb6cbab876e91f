// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A user data holder with an atomic replace. */
public interface UserDataHolderEx extends UserDataHolder {
  /** Sets the value to newValue if it is oldValue now; true when it was set. */
  <T> boolean replace(Key<T> key, T oldValue, T newValue);
}
