// Stand-in for the host platform: how symbols are named in lists.
package com.intellij.psi.presentation.java;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class SymbolPresentationUtil {
  private SymbolPresentationUtil() {
  }

  /** The text of what holds the symbol: its parent's name. */
  public static @NotNull String getSymbolContainerText(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    return parent instanceof NavigationItem item && item.getName() != null ? item.getName() : "";
  }
}
