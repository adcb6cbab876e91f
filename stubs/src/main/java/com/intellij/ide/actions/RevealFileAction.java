// Stand-in for the host platform: shows a file in the system's file manager (printed as "reveal: PATH" here).
package com.intellij.ide.actions;

import java.io.File;
import java.nio.file.Path;

public final class RevealFileAction {
  private RevealFileAction() {
  }

  public static boolean isSupported() {
    return true;
  }

  public static String getActionName() {
    return "Reveal in Files";
  }

  public static void openFile(Path file) {
    System.out.println("reveal: " + file);
  }

  public static void openFile(File file) {
    openFile(file.toPath());
  }

  public static void openDirectory(Path directory) {
    openFile(directory);
  }

  public static void openDirectory(File directory) {
    openFile(directory.toPath());
  }
}
