// Stand-in for the host platform: sizes at the scale given by the system property ide.ui.scale (1 when unset).
package com.intellij.ui.scale;

public final class JBUIScale {
  private JBUIScale() {}

  public static float scale(float size) {
    return size * Float.parseFloat(System.getProperty("ide.ui.scale", "1"));
  }

  public static int scale(int size) {
    return Math.round(scale((float)size));
  }

  public static <T extends javax.swing.Icon> T scaleIcon(T icon) {
    return icon;
  }

  public static float sysScale() {
    return 1f;
  }

  public static void addUserScaleChangeListener(java.beans.PropertyChangeListener listener) {
  }
}
