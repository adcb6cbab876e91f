// Stand-in for the host platform: config import from an older config folder.
package com.intellij.host;

import com.intellij.ide.ConfigImportSettings;
import com.intellij.openapi.application.PathManager;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public final class HostConfigImport {
  private HostConfigImport() {}

  /**
   * The typed command "importconfig OLD_CONFIG_FOLDER": copies the old folder's files into the config folder (files
   * already there are kept), then tells the registered ConfigImportSettings that the import finished.
   */
  public static void command(HostProject project, String argument, PrintStream out) throws IOException {
    Path oldDir = Path.of(argument).toAbsolutePath();
    Path newDir = Path.of(PathManager.getConfigPath()).toAbsolutePath();
    List<Path> files;
    try (Stream<Path> walk = Files.walk(oldDir)) {
      files = walk.filter(Files::isRegularFile).toList();
    }
    int copied = 0;
    for (Path file : files) {
      Path target = newDir.resolve(oldDir.relativize(file));
      if (Files.exists(target)) continue;
      Files.createDirectories(target.getParent());
      Files.copy(file, target);
      copied++;
    }
    out.println("imported " + copied + " files from " + oldDir + " into " + newDir);
    ConfigImportSettings settings = HostApplication.getInstance().getService(ConfigImportSettings.class);
    if (settings != null) settings.importFinished(newDir, oldDir);
  }
}
