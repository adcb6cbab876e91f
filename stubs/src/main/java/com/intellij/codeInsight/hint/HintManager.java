// Stand-in for the host platform.
package com.intellij.codeInsight.hint;

public abstract class HintManager {
  public static final short ABOVE = 1;
  public static final short UNDER = 2;
  public static final short LEFT = 3;
  public static final short RIGHT = 4;

  private static final HintManager INSTANCE = new HintManager() {};

  public static HintManager getInstance() {
    return INSTANCE;
  }

  /** Shows an error hint in the editor (printed as "hint: TEXT" here). */
  public void showErrorHint(com.intellij.openapi.editor.Editor editor, String text) {
    System.out.println("hint: " + text);
  }

  public void showErrorHint(com.intellij.openapi.editor.Editor editor, String text, short position) {
    showErrorHint(editor, text);
  }

  public void showInformationHint(com.intellij.openapi.editor.Editor editor, String text) {
    System.out.println("hint: " + text);
  }

  public void showInformationHint(com.intellij.openapi.editor.Editor editor, String text, short position) {
    showInformationHint(editor, text);
  }

  public void hideAllHints() {
  }
}
