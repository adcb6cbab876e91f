/*
 * Static helpers for the gdbserver run configurations: they read int and enum attributes from an
 * XML element, falling back to a default, turn constant-style names into title-case text, and
 * check a port range. They also track whether a file has changed since it was last downloaded.
 * markDownloaded stores the file's current VFS modification count under a key on its VirtualFile,
 * and isLatestUploaded compares the stored count with the current one.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;

import java.io.File;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Utils {
  @NotNull
  private static final Key<Long> DOWNLOAD_LOAD_COUNT_KEY = new Key<Long>(GdbServerRunConfiguration.class.getName() + "#LAST_DOWNLOAD_MOD_COUNT");

  private Utils() {
  }

  /**
   * A null element, an empty attribute or unparsable text all give def; only a parse failure is
   * logged. parseUnsignedInt rejects a leading minus, so "-5" is logged and gives def.
   */
  public static int readIntAttr(@Nullable Element element, @NotNull String name, int def) {
    if (element == null)
      return def;
    String s = element.getAttributeValue(name);
    if (StringUtil.isEmpty(s))
      return def;

    try {
      return Integer.parseUnsignedInt(s);
    } catch (NumberFormatException e) {
      Logger.getInstance(Utils.class).warn(e);
      return def;
    }
  }

  @NotNull
  public static <T extends Enum<?>> T readEnumAttr(@Nullable Element element, String name, T def) {
    if (element == null)
      return def;
    String s = element.getAttributeValue(name);
    if (StringUtil.isEmpty(s))
      return def;

    try {
      //noinspection unchecked
      return (T)Enum.valueOf((Class)def.getDeclaringClass(), s);
    } catch (Throwable t) {
      return def;
    }
  }

  @NotNull
  public static String toBeautyString(@NotNull String obj) {
    // For example, "GDB_SERVER" becomes "gdb server" and then "Gdb Server".
    return StringUtil.toTitleCase(StringUtil.toLowerCase(obj).replace('_', ' '));
  }

  public static void checkPort(final int port) throws RuntimeConfigurationException {
    // Accepts 1025 through 65535; 1024 and every lower port are rejected.
    if (!(port > 1024 && port <= 65535)) {
      throw new RuntimeConfigurationException(CLionExecutionBundle.message("port.value.must.be.in.range"));
    }
  }

  @RequiresBackgroundThread
  public static boolean isLatestUploaded(@NotNull File runFile) {
    ThreadingAssertions.assertBackgroundThread();
    VirtualFile vRunFile = VfsUtil.findFileByIoFile(runFile, true);
    Long latestDownloadModCount = DOWNLOAD_LOAD_COUNT_KEY.get(vRunFile);
    // If markDownloaded was never called, the stored value is null and cannot equal the current
    // count, so the result is false; any edit to the file after marking also makes it false.
    return vRunFile != null && Objects.equals(latestDownloadModCount, vRunFile.getModificationCount());
  }

  @RequiresBackgroundThread
  public static void markDownloaded(@NotNull File file) {
    ThreadingAssertions.assertBackgroundThread();
    VirtualFile vFile = VfsUtil.findFileByIoFile(file, true);
    if (vFile != null) {
      // Nothing is recorded when the file cannot be found, so a later isLatestUploaded on it stays
      // false.
      DOWNLOAD_LOAD_COUNT_KEY.set(vFile, vFile.getModificationCount());
    }
  }
}
