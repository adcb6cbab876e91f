// Stand-in for the host platform: the host's icons, as blank placeholders.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class AllIcons {
  private AllIcons() {}

  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final class Ide {
    public static final Icon Feedback = blank();
  }

  public static final class Toolwindows {
    public static final Icon ToolWindowDebugger = blank();
    public static final Icon ToolWindowProject = blank();
  }

  public static final class General {
    public static final Icon Warning = blank();
    public static final Icon Information = blank();
  }

  public static final class Actions {
    public static final Icon Checked = blank();
    public static final Icon Undo = blank();
    public static final Icon Lightning = blank();
    public static final Icon InlayGlobe = blank();
    public static final Icon InlayDropTriangle = blank();
  }
}
