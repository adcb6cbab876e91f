// Stand-in for the host platform.
package com.intellij.task;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectModelBuildableElement;
import com.intellij.task.impl.ModuleBuildTaskImpl;
import com.intellij.task.impl.ProjectModelBuildTaskImpl;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/** Hands build tasks to the first registered runner that accepts each, and reports how they ended. */
@Service(Service.Level.PROJECT)
public final class ProjectTaskManager {
  /** How a run of tasks ended, with the context it ran in. */
  public interface Result {
    ProjectTaskContext getContext();

    boolean isAborted();

    boolean hasErrors();
  }

  private final Project project;

  public ProjectTaskManager(Project project) {
    this.project = project;
  }

  public static ProjectTaskManager getInstance(Project project) {
    return project.getService(ProjectTaskManager.class);
  }

  public ProjectTask createBuildTask(boolean isIncrementalBuild, ProjectModelBuildableElement... buildableElements) {
    List<ProjectTask> tasks = new ArrayList<>();
    for (ProjectModelBuildableElement element : buildableElements) tasks.add(new ProjectModelBuildTaskImpl<>(element, isIncrementalBuild));
    return tasks.size() == 1 ? tasks.get(0) : new ProjectTaskList(tasks);
  }

  public ProjectTask createAllModulesBuildTask(boolean isIncrementalBuild, Project project) {
    List<ProjectTask> tasks = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) tasks.add(new ModuleBuildTaskImpl(module, isIncrementalBuild));
    return new ProjectTaskList(tasks);
  }

  /** Compiles the files, one task for the files of each module. */
  public Promise<Result> compile(com.intellij.openapi.vfs.VirtualFile... files) {
    Map<Module, List<com.intellij.openapi.vfs.VirtualFile>> byModule = new LinkedHashMap<>();
    for (com.intellij.openapi.vfs.VirtualFile file : files) {
      Module module = com.intellij.openapi.roots.ProjectFileIndex.getInstance(project).getModuleForFile(file, false);
      if (module != null) byModule.computeIfAbsent(module, m -> new ArrayList<>()).add(file);
    }
    List<ProjectTask> tasks = new ArrayList<>();
    byModule.forEach((module, moduleFiles) ->
      tasks.add(new com.intellij.task.impl.ModuleFilesBuildTaskImpl(module, false, moduleFiles.toArray(new com.intellij.openapi.vfs.VirtualFile[0]))));
    return run(new ProjectTaskList(tasks));
  }

  public Promise<Result> run(ProjectTask task) {
    return run(new ProjectTaskContext(), task);
  }

  /** Runs each task with the first runner that accepts it; runners go one after another, in registration order. */
  public Promise<Result> run(ProjectTaskContext context, ProjectTask task) {
    List<ProjectTask> flat = new ArrayList<>();
    flatten(task, flat);
    Map<ProjectTaskRunner, List<ProjectTask>> byRunner = new LinkedHashMap<>();
    for (ProjectTask t : flat) {
      for (ProjectTaskRunner runner : ProjectTaskRunner.EP_NAME.getExtensionList()) {
        if (runner.canRun(project, t, context)) {
          byRunner.computeIfAbsent(runner, r -> new ArrayList<>()).add(t);
          break;
        }
      }
    }
    AtomicBoolean aborted = new AtomicBoolean();
    AtomicBoolean errors = new AtomicBoolean();
    CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);
    for (Map.Entry<ProjectTaskRunner, List<ProjectTask>> entry : byRunner.entrySet()) {
      chain = chain.thenCompose(ignored -> {
        CompletableFuture<Void> next = new CompletableFuture<>();
        entry.getKey().run(project, context, entry.getValue().toArray(new ProjectTask[0]))
          .onSuccess(r -> {
            if (r != null && r.isAborted()) aborted.set(true);
            if (r != null && r.hasErrors()) errors.set(true);
            next.complete(null);
          })
          .onError(e -> {
            errors.set(true);
            next.complete(null);
          });
        return next;
      });
    }
    AsyncPromise<Result> promise = new AsyncPromise<>();
    chain.thenRun(() -> promise.setResult(new Result() {
      @Override public ProjectTaskContext getContext() { return context; }
      @Override public boolean isAborted() { return aborted.get(); }
      @Override public boolean hasErrors() { return errors.get(); }
    }));
    return promise;
  }

  private static void flatten(ProjectTask task, List<ProjectTask> into) {
    if (task instanceof ProjectTaskList list) {
      for (ProjectTask t : list) flatten(t, into);
    }
    else {
      into.add(task);
    }
  }
}
