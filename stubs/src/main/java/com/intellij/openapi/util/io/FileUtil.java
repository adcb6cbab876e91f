// Stand-in for the host platform.
package com.intellij.openapi.util.io;

import java.nio.file.Path;

public final class FileUtil {
  private FileUtil() {}

  /** The path with '/' separators. */
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** The path with this system's separators. */
  public static String toSystemDependentName(String path) {
    return path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
  }

  /** Whether the two paths name the same file once normalized; two nulls are equal. */
  /** The path relative to the base, with the separator; null when it is not below the base. */
  /** The file's path relative to the base folder (with this system's separator), or null. */
  public static String getRelativePath(java.io.File base, java.io.File file) {
    return getRelativePath(base.getPath(), file.getPath(), java.io.File.separatorChar);
  }

  public static String getRelativePath(String basePath, String filePath, char separator) {
    java.nio.file.Path base = java.nio.file.Path.of(basePath).toAbsolutePath().normalize();
    java.nio.file.Path file = java.nio.file.Path.of(filePath).toAbsolutePath().normalize();
    if (!file.startsWith(base)) return null;
    return base.relativize(file).toString().replace(java.io.File.separatorChar, separator);
  }

  public static boolean pathsEqual(String path1, String path2) {
    if (path1 == null || path2 == null) return path1 == path2;
    return Path.of(path1).toAbsolutePath().normalize().equals(Path.of(path2).toAbsolutePath().normalize());
  }

  public static boolean delete(java.io.File file) {
    if (file == null || !file.exists()) return true;
    java.io.File[] children = file.listFiles();
    if (children != null) for (java.io.File c : children) delete(c);
    return file.delete();
  }

  public static void delete(java.nio.file.Path path) throws java.io.IOException {
    if (path != null) delete(path.toFile());
  }

  public static boolean ensureExists(java.io.File dir) throws java.io.IOException {
    if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("Cannot create directory " + dir);
    return true;
  }

  public static boolean createParentDirs(java.io.File file) {
    java.io.File parent = file.getParentFile();
    return parent == null || parent.isDirectory() || parent.mkdirs();
  }

  public static java.io.File getParentFile(java.io.File file) {
    return file.getParentFile();
  }

  public static String getTempDirectory() {
    return System.getProperty("java.io.tmpdir");
  }

  /** A path in the temporary folder that no file has yet (nothing is made there). */
  public static java.io.File generateRandomTemporaryPath() {
    java.io.File file;
    do {
      file = new java.io.File(getTempDirectory(), "unnamed" + Long.toHexString(java.util.concurrent.ThreadLocalRandom.current().nextLong() >>> 16));
    }
    while (file.exists());
    return file;
  }

  public static boolean isAbsolute(String path) {
    return new java.io.File(path).isAbsolute() || path.startsWith("/");
  }

  public static String join(String... parts) {
    StringBuilder sb = new StringBuilder();
    for (String p : parts) {
      if (p == null || p.isEmpty()) continue;
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/' && sb.charAt(sb.length() - 1) != java.io.File.separatorChar) sb.append(java.io.File.separatorChar);
      sb.append(p);
    }
    return sb.toString();
  }

  public static String toCanonicalPath(String path) {
    return toCanonicalPath(path, false);
  }

  /** The path with '/' separators, '.' and '..' resolved, without a trailing '/'; lower case when asked. */
  public static String toCanonicalPath(String path, boolean ignoreCase) {
    String normalized = toSystemIndependentName(java.nio.file.Path.of(path).normalize().toString());
    if (normalized.length() > 1 && normalized.endsWith("/")) normalized = normalized.substring(0, normalized.length() - 1);
    return ignoreCase ? normalized.toLowerCase(java.util.Locale.ROOT) : normalized;
  }

  /** Whether the path is the start path or lies below it. */
  public static boolean startsWith(String path, String start) {
    return isAncestor(start, path, false);
  }

  public static boolean isAncestor(String ancestor, String file, boolean strict) {
    String a = toSystemIndependentName(ancestor);
    String f = toSystemIndependentName(file);
    if (a.endsWith("/")) a = a.substring(0, a.length() - 1);
    return f.equals(a) ? !strict : f.startsWith(a + "/");
  }

  public static boolean isAncestor(java.io.File ancestor, java.io.File file, boolean strict) {
    return isAncestor(ancestor.getPath(), file.getPath(), strict);
  }

  /** The name with the characters files may not have replaced by "_". */
  public static String sanitizeFileName(String name) {
    return sanitizeFileName(name, true);
  }

  public static String sanitizeFileName(String name, boolean strict) {
    StringBuilder sb = new StringBuilder();
    for (char c : name.toCharArray()) {
      boolean bad = c == '/' || c == '\\' || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|' || c < 32 ||
                    strict && !(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ');
      sb.append(bad ? '_' : c);
    }
    return sb.toString();
  }

  public static int pathHashCode(String path) {
    return path == null ? 0 : toSystemIndependentName(path).hashCode();
  }

  public static String loadFile(java.io.File file, java.nio.charset.Charset charset) throws java.io.IOException {
    return java.nio.file.Files.readString(file.toPath(), charset);
  }

  public static byte[] loadFileBytes(java.io.File file) throws java.io.IOException {
    return java.nio.file.Files.readAllBytes(file.toPath());
  }

  public static String loadFile(java.io.File file) throws java.io.IOException {
    return java.nio.file.Files.readString(file.toPath());
  }

  public static void writeToFile(java.io.File file, String text) throws java.io.IOException {
    createParentDirs(file);
    java.nio.file.Files.writeString(file.toPath(), text);
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot <= 0 ? name : name.substring(0, dot);
  }

  public static String getExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /** Whether two files have the same absolute path, compared as the file system names files (case-sensitive here). */
  public static boolean filesEqual(java.io.File file1, java.io.File file2) {
    return file1 == null ? file2 == null : file2 != null && pathsEqual(file1.getAbsolutePath(), file2.getAbsolutePath());
  }

  public static boolean namesEqual(String name1, String name2) {
    return java.util.Objects.equals(name1, name2);
  }
}
