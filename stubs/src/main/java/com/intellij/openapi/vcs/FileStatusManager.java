// Stand-in for the host platform: the files' statuses of a project; when they change, the windows showing them are repainted
// (the host's views read a file's status as they paint it).
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.awt.Window;

public class FileStatusManager {
  private static final FileStatusManager INSTANCE = new FileStatusManager();

  public static @NotNull FileStatusManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public void fileStatusesChanged() {
    SwingUtilities.invokeLater(() -> {
      for (Window window : Window.getWindows()) {
        if (window.isShowing()) window.repaint();
      }
    });
  }
}
