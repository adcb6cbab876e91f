// Stand-in for the host platform.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Language injection: fragments of one language inside another's strings. The host injects none. */
public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  public static InjectedLanguageManager getInstance(Project project) {
    return INSTANCE;
  }

  /** The element hosting the injected file, or null for a file that is not injected. */
  public PsiElement getInjectionHost(PsiFile file) {
    return null;
  }
}
