// Stand-in for the host platform: the look and feel (Swing's, fixed).
package com.intellij.ide.ui;

public class LafManager {
  private static final LafManager INSTANCE = new LafManager();

  public static LafManager getInstance() {
    return INSTANCE;
  }

  public void updateUI() {
    for (java.awt.Window w : java.awt.Window.getWindows()) javax.swing.SwingUtilities.updateComponentTreeUI(w);
  }
}
