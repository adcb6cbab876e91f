// Stand-in for the host platform: which values of a filter are shown.
package com.intellij.ide.util;

public interface TypeVisibilityStateHolder<T> {
  void setVisible(T type, boolean value);

  boolean isVisible(T type);
}
