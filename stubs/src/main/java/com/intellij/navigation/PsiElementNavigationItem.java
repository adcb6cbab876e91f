// Stand-in for the host platform: a navigation item that stands for a PSI element.
package com.intellij.navigation;

import com.intellij.psi.PsiElement;

public interface PsiElementNavigationItem extends NavigationItem {
  PsiElement getTargetElement();
}
