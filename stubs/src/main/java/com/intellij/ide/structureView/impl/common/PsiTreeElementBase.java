// Stand-in for the host platform: a structure-view node over a PSI element, which it gives while the element is valid.
package com.intellij.ide.structureView.impl.common;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;

public abstract class PsiTreeElementBase<T extends PsiElement> implements StructureViewTreeElement, ItemPresentation {
  private final T myElement;

  protected PsiTreeElementBase(T element) {
    myElement = element;
  }

  public @Nullable T getElement() {
    return myElement != null && myElement.isValid() ? myElement : null;
  }

  public abstract @NotNull Collection<StructureViewTreeElement> getChildrenBase();

  @Override
  public @Nullable String getLocationString() {
    return null;
  }

  /** Whether the structure view's search also matches the location text. */
  public boolean isSearchInLocationString() {
    return false;
  }

  @Override
  public @Nullable Icon getIcon(boolean open) {
    return null;
  }
}
