// Stand-in for the host platform.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

/** What the running host says about its own build: the build number is the idea.build.number setting, else the stand-in's own version. */
public final class ApplicationInfo {
  private static final ApplicationInfo INSTANCE = new ApplicationInfo();
  private final BuildNumber build = new BuildNumber(System.getProperty("idea.build.number", "1.0-SNAPSHOT"));

  private ApplicationInfo() {}

  public static ApplicationInfo getInstance() {
    return INSTANCE;
  }

  /** The version without its last part (2026.3 of 2026.3.1). */
  public String getShortVersion() {
    String[] parts = build.asString().split("\\.");
    return parts.length > 2 ? parts[0] + "." + parts[1] : build.asString();
  }

  public BuildNumber getBuild() {
    return build;
  }
}
