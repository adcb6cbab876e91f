// Stand-in for the host platform: updates an open hint when the selection of a component changes (the stand-in shows no such hints).
package com.intellij.ui.popup;

import javax.swing.JComponent;

public final class HintUpdateSupply {
  private HintUpdateSupply() {}

  public static void installDataContextHintUpdateSupply(JComponent component) {}

  public static void installSimpleHintUpdateSupply(JComponent component) {}
}
