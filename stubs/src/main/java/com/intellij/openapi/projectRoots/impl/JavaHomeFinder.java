// Stand-in for the host platform.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Finds the Java homes on this machine: JAVA_HOME, the running JVM's home and the folders under /usr/lib/jvm. */
public final class JavaHomeFinder {
  private JavaHomeFinder() {
  }

  public static @NotNull List<String> suggestHomePaths(@Nullable Project project) {
    Set<String> homes = new LinkedHashSet<>();
    String javaHome = System.getenv("JAVA_HOME");
    if (javaHome != null && new File(javaHome, "bin").isDirectory()) homes.add(javaHome);
    homes.add(System.getProperty("java.home"));
    File[] installed = new File("/usr/lib/jvm").listFiles(f -> new File(f, "bin/java").isFile());
    if (installed != null) for (File f : installed) homes.add(f.getAbsolutePath());
    return new ArrayList<>(homes);
  }
}
