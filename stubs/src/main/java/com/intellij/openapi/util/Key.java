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
}
