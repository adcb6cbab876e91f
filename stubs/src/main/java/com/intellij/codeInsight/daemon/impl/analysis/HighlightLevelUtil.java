// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;

/** Keeps the highlighting level chosen for a file, in the file's user data. */
public final class HighlightLevelUtil {
  public static final Key<FileHighlightingSetting> HIGHLIGHTING_SETTING = Key.create("HighlightLevelUtil.HIGHLIGHTING_SETTING");

  private HighlightLevelUtil() {}

  public static void forceRootHighlighting(PsiFile root, FileHighlightingSetting level) {
    root.putUserData(HIGHLIGHTING_SETTING, level);
  }
}
