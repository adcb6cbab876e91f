// Stand-in for the host platform.
package com.intellij.ide.trustedProjects;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether the user trusts a project. The program opens only the folder named on its command line, which counts as
 * trusting it; setProjectTrusted changes that.
 */
public final class TrustedProjects {
  private static final Map<String, Boolean> trusted = new ConcurrentHashMap<>();

  private TrustedProjects() {}

  public static boolean isProjectTrusted(Project project) {
    return trusted.getOrDefault(project.getBasePath(), true);
  }

  public static void setProjectTrusted(Project project, boolean value) {
    trusted.put(project.getBasePath(), value);
  }
}
