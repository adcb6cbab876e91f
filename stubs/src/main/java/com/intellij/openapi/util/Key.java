// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A typed key, named for debugging. */
public final class Key<T> {
  private final String name;

  public Key(String name) {
    this.name = name;
  }

  public static <T> Key<T> create(String name) {
    return new Key<>(name);
  }

  @Override
  public String toString() {
    return name;
  }

  /** True when the holder has a value for this key. */
  public boolean isIn(UserDataHolder holder) {
    return holder.getUserData(this) != null;
  }

  /** The holder's value for this key (null for a null holder). */
  public T get(UserDataHolder holder) {
    return holder == null ? null : holder.getUserData(this);
  }

  /** The holder's value for this key, or the default when it has none. */
  public T get(UserDataHolder holder, T defaultValue) {
    T value = get(holder);
    return value == null ? defaultValue : value;
  }

  /** The holder's value for this key, which must be there. */
  public T getRequired(UserDataHolder holder) {
    T value = get(holder);
    if (value == null) throw new IllegalStateException("no " + name + " in " + holder);
    return value;
  }

  /** Sets the holder's value for this key (nothing for a null holder). */
  public void set(UserDataHolder holder, T value) {
    if (holder != null) holder.putUserData(this, value);
  }
}
