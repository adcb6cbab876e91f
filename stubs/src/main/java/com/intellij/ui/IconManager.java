// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads icons from a class loader's resources. With the new UI on (property ide.experimental.ui, on by default) the
 * new-UI path is used where one is given, else the classic path. The icon has the size the SVG file declares and
 * paints the file's content only as far as a blank placeholder goes: nothing.
 */
public class IconManager {
  private static final IconManager INSTANCE = new IconManager();
  private static final Pattern SIZE = Pattern.compile("<svg[^>]*?\\swidth=\"(\\d+)[^\"]*\"[^>]*?\\sheight=\"(\\d+)");

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public static boolean isNewUI() {
    return !"false".equals(System.getProperty("ide.experimental.ui"));
  }

  public Icon loadRasterizedIcon(String path, ClassLoader classLoader, int cacheKey, int flags) {
    return load(path, classLoader);
  }

  public Icon loadRasterizedIcon(String path, String expUIPath, ClassLoader classLoader, int cacheKey, int flags) {
    return load(isNewUI() && expUIPath != null ? expUIPath : path, classLoader);
  }

  private static Icon load(String path, ClassLoader classLoader) {
    URL url = classLoader.getResource(path.startsWith("/") ? path.substring(1) : path);
    if (url == null) throw new IllegalStateException("icon not found: " + path);
    int width = 16, height = 16;
    try (InputStream in = url.openStream()) {
      Matcher m = SIZE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      if (m.find()) {
        width = Integer.parseInt(m.group(1));
        height = Integer.parseInt(m.group(2));
      }
    }
    catch (IOException e) {
      throw new IllegalStateException("cannot read icon " + path, e);
    }
    return new ResourceIcon(path, url, width, height);
  }

  /** An icon read from a resource. */
  public record ResourceIcon(String path, URL url, int width, int height) implements Icon {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return width;
    }

    @Override
    public int getIconHeight() {
      return height;
    }
  }

  /** The icons painted one over another. */
  public Icon createLayered(Icon... icons) {
    return new com.intellij.ui.LayeredIcon(icons);
  }

  /** The icon with a dot of the paint at its top right corner. */
  public Icon withIconBadge(Icon icon, java.awt.Paint paint) {
    return new com.intellij.ui.LayeredIcon(icon, new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        java.awt.Graphics2D g2 = (java.awt.Graphics2D)g.create();
        g2.setPaint(paint);
        g2.fillOval(x + getIconWidth() - 6, y, 6, 6);
        g2.dispose();
      }

      @Override
      public int getIconWidth() {
        return icon.getIconWidth();
      }

      @Override
      public int getIconHeight() {
        return icon.getIconHeight();
      }
    });
  }

  /** An icon of the platform (blank here). */
  public Icon getPlatformIcon(PlatformIcons icon) {
    return com.intellij.util.ui.EmptyIcon.ICON_16;
  }
}
