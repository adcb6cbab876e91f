// Stand-in: the CMake icons, as blank placeholders.
package icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class CMakeIcons {
  private CMakeIcons() {}

  static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final Icon CMake = blank();
  public static final Icon Cuda = blank();
}
