// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.openapi.ui.DialogWrapper;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;

/** Gives undecorated windows rounded corners where the screen supports shaped windows. */
public final class WindowRoundedCornersManager {
  private WindowRoundedCornersManager() {}

  public static void configure(DialogWrapper dialog) {
    GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    if (!device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT)) return;
    Window window = dialog.getWindow();
    window.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        window.setShape(new RoundRectangle2D.Double(0, 0, window.getWidth(), window.getHeight(), 16, 16));
      }
    });
  }
}
