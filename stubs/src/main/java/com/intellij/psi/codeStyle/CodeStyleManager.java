// Stand-in for the host platform: code formatting (the stand-in has no formatter; the text stays as it is).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static CodeStyleManager getInstance(Project project) {
    return INSTANCE;
  }

  public PsiElement reformat(PsiElement element) {
    return element;
  }

  public PsiElement reformat(PsiElement element, boolean canChangeWhiteSpacesOnly) {
    return element;
  }
}
