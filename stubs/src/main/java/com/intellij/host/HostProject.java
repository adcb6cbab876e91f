// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.Disposer;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A project: a folder on disk, with its own services and message bus. */
public final class HostProject extends HostComponentManager implements Project {
  private static final List<HostProject> open = new CopyOnWriteArrayList<>();
  private final Path baseDir;

  private HostProject(Path baseDir) {
    this.baseDir = baseDir.toAbsolutePath().normalize();
  }

  private static HostProject defaultProject;

  /** The default project, the template of new projects' settings: never open; its folder is the config folder's "default". */
  public static synchronized HostProject defaultProject() {
    if (defaultProject == null) defaultProject = new HostProject(Path.of(com.intellij.openapi.application.PathManager.getConfigPath(), "default"));
    return defaultProject;
  }

  public static List<HostProject> openProjects() {
    return open;
  }

  /** Converts an old project folder, opens it as a project and runs the registered startup activities, in registration order. */
  public static HostProject open(Path folder) {
    com.intellij.conversion.ConversionService.convertSilently(folder);
    HostProject project = new HostProject(folder);
    open.add(project);
    HostFileWatcher.watch(project, project.baseDir);
    // As the host opens the project's window, its status bar's widgets are made.
    project.getService(com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager.class);
    for (String ep : List.of("com.intellij.startupActivity", "com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity")) {
      for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions(ep)) {
        try {
          Object activity = project.newInstance(loadClass(r.get("implementation")));
          // Run on a pooled thread, so that the typed commands reach a modal dialog it shows (see Main.await).
          if (activity instanceof ProjectActivity pa) com.intellij.idea.Main.await(project, HostApplication.getInstance().executeOnPooledThread(
            () -> HostScopes.block((scope, continuation) -> pa.execute(project, continuation))));
          else ((StartupActivity)activity).runActivity(project);
        }
        catch (com.intellij.openapi.extensions.ExtensionNotApplicableException e) {
          // The activity does not apply here (it said so when made).
        }
        catch (RuntimeException e) {
          // As in the host, a failing activity is reported and the others still run.
          System.err.println("startup activity " + r.get("implementation") + " failed: " + e);
          e.printStackTrace();
        }
      }
    }
    return project;
  }

  public void close() {
    // As the host does, the project's running debug sessions end first (and the processes they started with them).
    for (com.intellij.xdebugger.XDebugSession session : com.intellij.xdebugger.XDebuggerManager.getInstance(this).getDebugSessions()) {
      session.stop();
      try {
        ((com.intellij.xdebugger.impl.XDebugSessionImpl)session).waitForStop(HostDebugger.WAIT_MS);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus()
      .syncPublisher(com.intellij.openapi.project.ProjectManager.TOPIC).projectClosingBeforeSave(this);
    open.remove(this);
    Disposer.dispose(this);
  }

  @Override
  protected String serviceTag() {
    return "projectService";
  }

  @Override
  protected List<PluginRegistry.Registration> declaredListeners() {
    return PluginRegistry.getInstance().projectListeners;
  }

  @Override
  public String getName() {
    return baseDir.getFileName() == null ? baseDir.toString() : baseDir.getFileName().toString();
  }

  @Override
  public String getBasePath() {
    return baseDir.toString().replace('\\', '/');
  }

  @Override
  public String getLocationHash() {
    return getName() + Integer.toHexString(getBasePath().hashCode());
  }

  @Override
  public boolean isOpen() {
    return open.contains(this);
  }

  @Override
  public boolean isDefault() {
    return this == defaultProject;
  }

  @Override
  public String toString() {
    return "Project(" + getBasePath() + ")";
  }
}
