/*
 * Accepts any non-empty new name when renaming a database table or column, so the rename dialog
 * refuses only a blank field for these elements.
 */
package com.intellij.database.psi;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenameInputValidator;
import com.intellij.util.ProcessingContext;

public final class DbRenameInputValidator implements RenameInputValidator {
  @Override
  public ElementPattern<? extends PsiElement> getPattern() {
    // Limits this validator to DbTable and DbColumn elements; other elements are not checked here.
    return StandardPatterns.or(PlatformPatterns.psiElement(DbTable.class), PlatformPatterns.psiElement(DbColumn.class));
  }

  @Override
  public boolean isInputValid(String newName, PsiElement element, ProcessingContext context) {
    // Only emptiness is checked: null or an empty string is rejected, while whitespace or any
    // other text passes.
    return StringUtil.isNotEmpty(newName);
  }
}
