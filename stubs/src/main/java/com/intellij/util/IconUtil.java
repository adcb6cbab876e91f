// Stand-in for the host platform.
package com.intellij.util;

import com.intellij.icons.AllIcons;
import com.intellij.ide.FileIconPatcher;
import com.intellij.ide.FileIconProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Icon operations; the host's own icons are blank placeholders. */
public final class IconUtil {
  private static final Icon ADD = EmptyIcon.create(16);
  private static final Icon REMOVE = EmptyIcon.create(16);

  private IconUtil() {}

  public static Icon getAddIcon() {
    return ADD;
  }

  public static Icon getRemoveIcon() {
    return REMOVE;
  }

  /** A file's icon: the first a fileIconProvider gives, else its file type's, then changed by each fileIconPatcher. */
  public static Icon getIcon(VirtualFile file, int flags, Project project) {
    Icon icon = null;
    for (FileIconProvider provider : FileIconProvider.EP_NAME.getExtensionList()) {
      icon = provider.getIcon(file, flags, project);
      if (icon != null) break;
    }
    if (icon == null) icon = file.getFileType().getIcon();
    if (icon == null) icon = AllIcons.FileTypes.Any_type;
    for (FileIconPatcher patcher : FileIconPatcher.EP_NAME.getExtensionList()) {
      icon = patcher.patchIcon(icon, file, flags, project);
    }
    return icon;
  }

  public static Icon copy(Icon icon, Component ancestor) {
    return icon;
  }

  /** The icon painted at the given scale. */
  public static Icon scale(Icon icon, Component ancestor, float scale) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
          g2.translate(x, y);
          g2.scale(scale, scale);
          icon.paintIcon(c, g2, 0, 0);
        }
        finally {
          g2.dispose();
        }
      }

      @Override
      public int getIconWidth() {
        return Math.round(icon.getIconWidth() * scale);
      }

      @Override
      public int getIconHeight() {
        return Math.round(icon.getIconHeight() * scale);
      }
    };
  }

  /** The icon with its opaque pixels painted in the color. */
  /** The icon in shades of grey. */
  public static Icon desaturate(Icon icon) {
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                                                                          java.awt.image.BufferedImage.TYPE_INT_ARGB);
    java.awt.Graphics2D g = image.createGraphics();
    icon.paintIcon(null, g, 0, 0);
    g.dispose();
    java.awt.image.ImageProducer grey = new java.awt.image.FilteredImageSource(image.getSource(), new javax.swing.GrayFilter(false, 0));
    return new javax.swing.ImageIcon(java.awt.Toolkit.getDefaultToolkit().createImage(grey));
  }

  public static Icon colorize(Icon icon, Color color) {
    return filter(icon, rgb -> (rgb & 0xFF000000) | (color.getRGB() & 0x00FFFFFF));
  }

  public static Icon brighter(Icon icon, int tones) {
    return filter(icon, rgb -> {
      Color c = new Color(rgb, true);
      for (int i = 0; i < tones; i++) c = c.brighter();
      return (rgb & 0xFF000000) | (c.getRGB() & 0x00FFFFFF);
    });
  }

  private static Icon filter(Icon icon, java.util.function.IntUnaryOperator op) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        int w = getIconWidth(), h = getIconHeight();
        if (w <= 0 || h <= 0) return;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig = image.createGraphics();
        icon.paintIcon(c, ig, 0, 0);
        ig.dispose();
        for (int i = 0; i < w; i++) {
          for (int j = 0; j < h; j++) image.setRGB(i, j, op.applyAsInt(image.getRGB(i, j)));
        }
        g.drawImage(image, x, y, null);
      }

      @Override
      public int getIconWidth() {
        return icon.getIconWidth();
      }

      @Override
      public int getIconHeight() {
        return icon.getIconHeight();
      }
    };
  }
}
