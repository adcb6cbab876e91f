// Stand-in for the host platform: something that can be navigated to (a file position, an element).
package com.intellij.pom;

public interface Navigatable {
  Navigatable[] EMPTY_NAVIGATABLE_ARRAY = new Navigatable[0];

  void navigate(boolean requestFocus);

  default boolean canNavigate() {
    return true;
  }

  default boolean canNavigateToSource() {
    return canNavigate();
  }
}
