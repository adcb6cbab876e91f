package com.intellij.database.console;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

/** What a connection's run context resolves: paths of the settings with the macros of the project and the user expanded. */
public class JdbcConsoleRunContext {
  /** The path with {@code $PROJECT_DIR$} (the project's folder), {@code $USER_HOME$} and a leading {@code ~} expanded. */
  public static @Nullable String expand(@Nullable Project project, @Nullable String path) {
    if (path == null) return null;
    String home = System.getProperty("user.home");
    String result = path.replace("$USER_HOME$", home);
    if (project != null && project.getBasePath() != null) result = result.replace("$PROJECT_DIR$", project.getBasePath());
    if (result.equals("~") || result.startsWith("~/")) result = home + result.substring(1);
    return result;
  }
}
