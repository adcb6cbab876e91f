// Stand-in for the host platform.
package org.jetbrains.jps.model.java;

import com.intellij.util.lang.JavaVersion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** Tells the version of a JDK installed in a folder, from the JAVA_VERSION line of its "release" file. */
public final class JdkVersionDetector {
  private static final JdkVersionDetector INSTANCE = new JdkVersionDetector();

  public static @NotNull JdkVersionDetector getInstance() {
    return INSTANCE;
  }

  /** Null when the folder holds no readable "release" file with a version. */
  public @Nullable JdkVersionInfo detectJdkVersionInfo(@NotNull String homePath) {
    Path release = Path.of(homePath, "release");
    Properties properties = new Properties();
    try (var reader = Files.newBufferedReader(release)) {
      properties.load(reader);
    }
    catch (IOException e) {
      return null;
    }
    String value = properties.getProperty("JAVA_VERSION");
    JavaVersion version = value == null ? null : JavaVersion.tryParse(value.replace("\"", ""));
    return version == null ? null : new JdkVersionInfo(version);
  }

  public static final class JdkVersionInfo {
    public final @NotNull JavaVersion version;

    public JdkVersionInfo(@NotNull JavaVersion version) {
      this.version = version;
    }
  }
}
