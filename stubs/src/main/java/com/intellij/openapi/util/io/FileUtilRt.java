// Stand-in for the host platform: file name helpers.
package com.intellij.openapi.util.io;

public class FileUtilRt {
  /** The folder of temporary files (java.io.tmpdir). */
  public static String getTempDirectory() {
    return System.getProperty("java.io.tmpdir");
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot <= 0 ? name : name.substring(0, dot);
  }

  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
  }

  public static boolean extensionEquals(String fileName, String extension) {
    return getExtension(fileName).equalsIgnoreCase(extension);
  }
}
