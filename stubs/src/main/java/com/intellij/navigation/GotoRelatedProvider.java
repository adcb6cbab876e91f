// Stand-in for the host platform: a plugin's items related to an element, which Go to Related lists.
package com.intellij.navigation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class GotoRelatedProvider {
  public static final ExtensionPointName<GotoRelatedProvider> EP_NAME = ExtensionPointName.create("com.intellij.gotoRelatedProvider");

  public @NotNull List<? extends GotoRelatedItem> getItems(@NotNull PsiElement element) {
    return List.of();
  }
}
