// Stand-in for the host platform: a user data holder for one thread (no synchronization).
package com.intellij.openapi.util;

import java.util.HashMap;
import java.util.Map;

public class UnprotectedUserDataHolder implements UserDataHolder {
  private final Map<Key<?>, Object> myMap = new HashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myMap.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myMap.remove(key);
    else myMap.put(key, value);
  }
}
