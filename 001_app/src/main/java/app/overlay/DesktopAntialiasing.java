package app.overlay;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

/**
 * Applies the rendering hints of the desktop to the specified graphic context.
 */
@SuppressWarnings( "unchecked" )
class DesktopAntialiasing implements RenderHook {
  private static final String DESKTOP_HINTS_KEY = "awt.font.desktophints";

  public String toString() {
    return "anti-aliasing handler desktop";
  }

  /**
   * Anti-aliasing is set first; the desktop hints added afterwards can override it.
   */
  public void apply(Coordinate panel, Graphics2D gfx) {
    //Explicitly turn on anti-aliasing.
    gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    //Copy desktop hints so that the settings for text anti-aliasing are
    //transferred from the desktop to the given graphic context.
    Map map = getDesktopHints(getDevice(gfx));
    if (map != null) {
      gfx.addRenderingHints(map);
    }
  }

  /**
   * Prefers the hints for this device and falls back to the global desktop hints. Returns null if
   * neither is set.
   */
  private static Map getDesktopHints(final GraphicsDevice device) {
    final Toolkit kit = Toolkit.getDefaultToolkit();
    Map map = null;

    if (device != null) {
      final String deviceKey = DESKTOP_HINTS_KEY + "." + device.getIDstring();
      map = getDesktopProperty(kit, deviceKey);
    }

    if (map == null) {
      map = getDesktopProperty(kit, DESKTOP_HINTS_KEY);
    }

    return map;
  }

  private static Map getDesktopProperty(final Toolkit kit, String key) {
    return (Map) kit.getDesktopProperty(key);
  }

  private static GraphicsDevice getDevice(final Graphics2D gfx) {
    final GraphicsConfiguration config = gfx.getDeviceConfiguration();
    return config == null ? null : config.getDevice();
  }
}
