package com.intellij.database.console;

import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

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

  /** The class path with the macros of its paths expanded, a folder standing for the jars in it. */
  public static @NotNull JBIterable<SimpleClasspathElement> expandPacks(@NotNull List<SimpleClasspathElement> classpath,
                                                                        @NotNull DatabaseArtifactContext context) {
    return JBIterable.from(classpath).flatMap(element -> {
      String path = expand(context.getProject(), element.serialize());
      File[] jars = path == null ? null : new File(path).listFiles((dir, name) -> name.endsWith(".jar"));
      if (jars == null) return path == null || path.equals(element.serialize()) ? List.of(element) : SimpleClasspathElementFactory.createElements(path);
      Arrays.sort(jars);
      return SimpleClasspathElementFactory.createElements(JBIterable.of(jars).map(File::getPath).toArray(new String[0]));
    });
  }
}
