// Stand-in for the host platform.
package com.intellij.execution.configurations;

import java.io.File;
import java.io.FileFilter;
import java.util.Map;

/** Finds executables on the PATH. */
public final class PathEnvironmentVariableUtil {
  private static final String[] WINDOWS_EXTENSIONS = {".exe", ".com", ".bat", ".cmd"};

  private PathEnvironmentVariableUtil() {}

  public static String getPathVariableValue() {
    return System.getenv("PATH");
  }

  public static File findInPath(String fileBaseName) {
    return findInPath(fileBaseName, getPathVariableValue(), null);
  }

  /** The first file of that name in the folders of pathValue that the filter accepts (any file, without a filter). */
  public static File findInPath(String fileBaseName, String pathValue, FileFilter filter) {
    if (pathValue == null || fileBaseName == null || fileBaseName.isEmpty()) return null;
    for (String dir : pathValue.split(File.pathSeparator)) {
      if (dir.isEmpty()) continue;
      File file = new File(dir, fileBaseName);
      if (file.isFile() && (filter == null ? file.canExecute() : filter.accept(file))) return file;
    }
    return null;
  }

  /** Like findInPath, also trying the Windows executable extensions. */
  public static File findExecutableInPathOnAnyOS(String baseName) {
    File file = findInPath(baseName);
    if (file != null) return file;
    for (String ext : WINDOWS_EXTENSIONS) {
      file = findInPath(baseName + ext);
      if (file != null) return file;
    }
    return null;
  }

  /** The path of the executable as Windows would find it (trying its extensions), or null. */
  public static String findExecutableInWindowsPath(String exePath, String defaultPath) {
    if (exePath.indexOf(File.separatorChar) >= 0 || exePath.indexOf('/') >= 0) return defaultPath;
    File file = findExecutableInPathOnAnyOS(exePath);
    return file != null ? file.getPath() : defaultPath;
  }

  /** Adds a folder to the end of a search-path variable in the environment map. */
  public static void appendSearchPath(Map<String, String> environment, String envVarName, String pathToAppend) {
    String current = environment.get(envVarName);
    if (current == null) current = System.getenv(envVarName);
    environment.put(envVarName, current == null || current.isEmpty() ? pathToAppend : current + File.pathSeparator + pathToAppend);
  }
}
