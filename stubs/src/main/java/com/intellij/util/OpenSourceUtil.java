// Stand-in for the host platform: navigates to navigation targets (an action's "jump to source").
package com.intellij.util;

import com.intellij.pom.Navigatable;

public final class OpenSourceUtil {
  private OpenSourceUtil() {}

  /** Navigates to each target that can navigate (the first with the focus, when asked); whether any did. */
  public static boolean navigate(boolean requestFocus, boolean tryNotToScroll, Iterable<? extends Navigatable> navigatables) {
    boolean navigated = false;
    for (Navigatable n : navigatables) {
      if (n == null || !n.canNavigate()) continue;
      n.navigate(requestFocus && !navigated);
      navigated = true;
    }
    return navigated;
  }
}
