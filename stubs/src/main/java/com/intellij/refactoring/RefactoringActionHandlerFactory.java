// Stand-in for the host platform: the host's own refactoring handlers.
package com.intellij.refactoring;

import com.intellij.refactoring.rename.PsiElementRenameHandler;

public class RefactoringActionHandlerFactory {
  private static final RefactoringActionHandlerFactory INSTANCE = new RefactoringActionHandlerFactory();

  public static RefactoringActionHandlerFactory getInstance() {
    return INSTANCE;
  }

  /** The rename of elements: their rename processor's dialog. */
  public RefactoringActionHandler createRenameHandler() {
    return new PsiElementRenameHandler();
  }
}
