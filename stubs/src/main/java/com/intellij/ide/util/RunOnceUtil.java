// Stand-in for the host platform.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;

public final class RunOnceUtil {
  private RunOnceUtil() {}

  /** Runs the activity unless it ran for the project before (a RunOnceActivity.ID project property records it); returns whether it ran. */
  public static boolean runOnceForProject(Project project, String id, Runnable activity) {
    PropertiesComponent properties = PropertiesComponent.getInstance(project);
    String key = "RunOnceActivity." + id;
    if (properties.isValueSet(key)) return false;
    properties.setValue(key, true);
    activity.run();
    return true;
  }
}
