/*
 * Holds execution icons as static constants, each loaded once during class initialization through
 * the platform IconManager. The icons are loaded with this class's loader, so their resource paths
 * are looked up through it. Cache keys and flags are passed through unchanged.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ClionExecutionIcons {
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, ClionExecutionIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * The caller gives expUIPath first, but IconManager receives the regular path first; of the
   * icons here, only CoreDumpDebug uses this two-path form.
   */
  private static @NotNull Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, ClionExecutionIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon CoreDumpDebug = load("icons/expui/coreDumpDebug.svg", "icons/coreDumpDebug.svg", 66902836, 0);
  public static final @NotNull Icon DebugTargetComputer = load("icons/debugTargetComputer.svg", -528085609, 2);
  public static final @NotNull Icon DebugTargetController = load("icons/debugTargetController.svg", 1671027758, 2);
  public static final @NotNull Icon Llvm_16x16 = load("icons/llvm@16x16.svg", -1154666970, 2);
  public static final @NotNull Icon Llvm_24x24 = load("icons/llvm@24x24.svg", 2004150690, 2);
  public static final @NotNull Icon MinGW_16x16 = load("icons/minGW@16x16.svg", -134700151, 2);
  public static final @NotNull Icon MinGW_24x24 = load("icons/minGW@24x24.svg", -888598913, 2);
}
