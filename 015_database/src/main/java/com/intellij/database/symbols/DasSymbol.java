package com.intellij.database.symbols;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/** A symbol that stands for a database object where no element of it is at hand. */
public interface DasSymbol {
  /** The element to go to for the symbol, or null. */
  @Nullable PsiElement getNavigationElement();
}
