// Stand-in for the host platform.
package com.intellij.psi;

import com.intellij.openapi.util.Segment;

public interface SmartPsiFileRange extends SmartPsiElementPointer<PsiFile> {
  /** The range now, or null once the file is gone. */
  Segment getRange();
}
