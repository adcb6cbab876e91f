// Stand-in: the CMake tool window's icon, as a blank placeholder.
package icons;

import javax.swing.Icon;

public final class CLionCMakeIcons {
  private CLionCMakeIcons() {}

  public static final Icon CMakeToolWindow = CMakeIcons.blank();
}
