package com.intellij.database.util;

import com.intellij.openapi.application.PathManager;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

/** Where driver files are kept. */
public final class DatabaseDriverManagerUtil {
  private DatabaseDriverManagerUtil() {
  }

  /** The folder driver files are downloaded to. */
  public static @NotNull String getDownloadPath() {
    return Path.of(PathManager.getConfigPath(), "jdbc-drivers").toString();
  }
}
