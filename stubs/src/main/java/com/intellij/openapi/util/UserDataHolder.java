// Stand-in for the host platform.
package com.intellij.openapi.util;

/** Holds values by typed key. */
public interface UserDataHolder {
  <T> T getUserData(Key<T> key);

  <T> void putUserData(Key<T> key, T value);
}
