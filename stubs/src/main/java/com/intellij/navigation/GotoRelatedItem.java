// Stand-in for the host platform.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/** An element to go to from another. */
public class GotoRelatedItem {
  private final PsiElement element;
  private final String group;

  public GotoRelatedItem(PsiElement element) {
    this(element, "");
  }

  /** An item listed under the group (a separator's title; empty: none). */
  public GotoRelatedItem(PsiElement element, String group) {
    this.element = element;
    this.group = group;
  }

  public PsiElement getElement() {
    return element;
  }

  public String getGroup() {
    return group;
  }

  /** Goes to the element. */
  public void navigate() {
    if (element instanceof Navigatable n) n.navigate(true);
  }

  /** The name listed instead of the element's; null: its own. */
  public @Nullable String getCustomName() {
    return null;
  }

  /** The container listed after the name; null: none. */
  public @Nullable String getCustomContainerName() {
    return null;
  }

  public @Nullable Icon getCustomIcon() {
    return null;
  }
}
