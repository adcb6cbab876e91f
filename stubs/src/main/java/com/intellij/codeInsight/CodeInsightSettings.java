// Stand-in for the host platform: the editor's code-insight settings.
package com.intellij.codeInsight;

public final class CodeInsightSettings {
  public static final int YES = 1;
  public static final int NO = 2;
  public static final int ASK = 3;
  public static final int INDENT_BLOCK = 4;
  private static final CodeInsightSettings INSTANCE = new CodeInsightSettings();

  public int REFORMAT_ON_PASTE = INDENT_BLOCK;

  public static CodeInsightSettings getInstance() {
    return INSTANCE;
  }
}
