// Stand-in for the host platform.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** User data in a concurrent map; putting null removes the key. */
public class UserDataHolderBase implements UserDataHolderEx {
  private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();
  /** The data that copies of the holder get too. */
  private final Map<Key<?>, Object> copyableUserData = new ConcurrentHashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)userData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) userData.remove(key);
    else userData.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    return (T)copyableUserData.get(key);
  }

  public <T> void putCopyableUserData(Key<T> key, T value) {
    if (value == null) copyableUserData.remove(key);
    else copyableUserData.put(key, value);
  }

  /** Puts this holder's user data on the other. */
  public void copyUserDataTo(UserDataHolderBase other) {
    other.userData.putAll(userData);
  }

  public void copyCopyableDataTo(UserDataHolderBase other) {
    other.copyableUserData.putAll(copyableUserData);
  }

  @Override
  public <T> boolean replace(Key<T> key, T oldValue, T newValue) {
    if (oldValue == null) return newValue == null ? !userData.containsKey(key) : userData.putIfAbsent(key, newValue) == null;
    return newValue == null ? userData.remove(key, oldValue) : userData.replace(key, oldValue, newValue);
  }
}
