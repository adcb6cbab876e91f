package com.intellij.database.access;

import com.intellij.openapi.application.PathManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

/** The credential store of the program: a file in the options folder that only the user may read. */
public final class GlobalStrictCredentialManager extends CredentialManager {
  public static final GlobalStrictCredentialManager INSTANCE = new GlobalStrictCredentialManager();

  private GlobalStrictCredentialManager() {
  }

  private static @NotNull Path file() {
    return Path.of(PathManager.getConfigPath(), "options", "databaseCredentials.properties");
  }

  @Override
  public synchronized @Nullable String get(@NotNull String key) {
    return load().getProperty(key);
  }

  @Override
  public synchronized void set(@NotNull String key, @Nullable String value) {
    Properties properties = load();
    if (value == null) properties.remove(key);
    else properties.setProperty(key, value);
    Path file = file();
    try {
      Files.createDirectories(file.getParent());
      if (!Files.exists(file)) {
        Files.createFile(file);
        try {
          Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        }
        catch (UnsupportedOperationException ignored) {
        }
      }
      try (Writer w = Files.newBufferedWriter(file)) {
        properties.store(w, null);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static @NotNull Properties load() {
    Properties properties = new Properties();
    Path file = file();
    if (Files.isRegularFile(file)) {
      try (Reader r = Files.newBufferedReader(file)) {
        properties.load(r);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return properties;
  }
}
