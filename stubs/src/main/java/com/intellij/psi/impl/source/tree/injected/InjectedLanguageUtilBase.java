// Stand-in for the host platform: injected languages (the stand-in injects none).
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class InjectedLanguageUtilBase {
  public static PsiElement findElementAtNoCommit(PsiFile file, int offset) {
    return file.findElementAt(offset);
  }

  public static String getUnescapedLeafText(PsiElement element, boolean strict) {
    return element.getText();
  }
}
