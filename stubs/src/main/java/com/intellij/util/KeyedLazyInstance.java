// Stand-in for the host platform: an extension registered under a key, made when first asked for.
package com.intellij.util;

public interface KeyedLazyInstance<T> {
  String getKey();

  T getInstance();
}
