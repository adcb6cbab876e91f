// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl;

public final class UpdateHighlightersUtil {
  private UpdateHighlightersUtil() {}

  public static boolean isFileLevelOrGutterAnnotation(HighlightInfo info) {
    return info.isFileLevelAnnotation();
  }
}
