// Stand-in for the host platform: the light edit mode (files opened outside a project); the host opens no project of that mode.
package com.intellij.ide.lightEdit;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class LightEditService {
  /** Whether the project is the light edit mode's own: none is here. */
  public boolean isLightEditProject(@Nullable Project project) {
    return false;
  }
}
