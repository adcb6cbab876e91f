// Stand-in for the host platform: navigates to a PSI element.
package com.intellij.util;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

public final class PsiNavigateUtil {
  private PsiNavigateUtil() {}

  public static void navigate(PsiElement element) {
    navigate(element, true);
  }

  public static void navigate(PsiElement element, boolean requestFocus) {
    if (element instanceof Navigatable n && n.canNavigate()) n.navigate(requestFocus);
  }
}
