// Stand-in for the host platform: what a usage view shows the usages of.
package com.intellij.usages;

import com.intellij.navigation.NavigationItem;

public interface UsageTarget extends NavigationItem {
  void findUsages();

  boolean isValid();

  default void navigate(boolean requestFocus) {
  }

  default boolean canNavigate() {
    return false;
  }
}
