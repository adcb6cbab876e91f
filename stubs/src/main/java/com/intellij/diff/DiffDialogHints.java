// Stand-in for the host platform: how a diff window opens (the stand-in's windows are all alike).
package com.intellij.diff;

public class DiffDialogHints {
  public static final DiffDialogHints MODAL = new DiffDialogHints();
}
