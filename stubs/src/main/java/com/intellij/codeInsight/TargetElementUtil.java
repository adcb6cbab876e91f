// Stand-in for the host platform: finding the element a caret stands on.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

public final class TargetElementUtil {
  private TargetElementUtil() {}

  /** The offset moved back onto the name the caret stands right after (at its end), or the offset itself. */
  public static int adjustOffset(PsiFile file, Document document, int offset) {
    CharSequence text = document.getCharsSequence();
    boolean here = offset < text.length() && Character.isJavaIdentifierPart(text.charAt(offset));
    boolean before = offset > 0 && offset <= text.length() && Character.isJavaIdentifierPart(text.charAt(offset - 1));
    return !here && before ? offset - 1 : offset;
  }
}
