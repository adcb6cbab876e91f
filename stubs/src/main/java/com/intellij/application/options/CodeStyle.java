// Stand-in for the host platform.
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public final class CodeStyle {
  private static final CodeStyleSettings DEFAULT = new CodeStyleSettings();

  private CodeStyle() {}

  /** The project's code style: the default one, as no project changes it here. */
  public static CodeStyleSettings getSettings(Project project) {
    return DEFAULT;
  }

  public static CodeStyleSettings getDefaultSettings() {
    return DEFAULT;
  }
}
