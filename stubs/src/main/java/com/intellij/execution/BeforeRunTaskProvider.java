// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;

import javax.swing.Icon;

/** Makes and runs one kind of before-run step; registered at com.intellij.stepsBeforeRunProvider. */
public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<?>> {
  public static final ExtensionPointName<BeforeRunTaskProvider<BeforeRunTask<?>>> EP_NAME =
    ExtensionPointName.create("com.intellij.stepsBeforeRunProvider");

  public abstract Key<T> getId();

  public abstract String getName();

  public Icon getIcon() {
    return null;
  }

  /** The icon of that step in the configuration's list of steps. */
  public Icon getTaskIcon(T task) {
    return getIcon();
  }

  public String getDescription(T task) {
    return getName();
  }

  /** The step a new configuration gets; null when the configuration takes none of this kind. */
  public abstract T createTask(RunConfiguration runConfiguration);

  /** Runs the step; the configuration starts only when it gives true. Called off the event thread. */
  public abstract boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment, T task);

  public boolean canExecuteTask(RunConfiguration configuration, T task) {
    return true;
  }

  /** Whether a configuration has at most one step of this kind. */
  public boolean isSingleton() {
    return false;
  }

  /** Whether a step of this kind has settings that configureTask edits. */
  public boolean isConfigurable() {
    return false;
  }

  /** Edits the step's settings; the promise tells whether they changed (rejected when the editing was cancelled). */
  public org.jetbrains.concurrency.Promise<Boolean> configureTask(DataContext context, RunConfiguration configuration, T task) {
    return org.jetbrains.concurrency.Promises.resolvedPromise(false);
  }

  /** The project's provider of that id (providers are made for each project). */
  @SuppressWarnings("unchecked")
  public static <T extends BeforeRunTask<?>> BeforeRunTaskProvider<T> getProvider(com.intellij.openapi.project.Project project, Key<T> id) {
    for (BeforeRunTaskProvider<?> provider : EP_NAME.getExtensionList(project)) {
      if (provider.getId() == id || provider.getId().toString().equals(id.toString())) return (BeforeRunTaskProvider<T>)provider;
    }
    return null;
  }

  /** The registered provider of that id. */
  @SuppressWarnings("unchecked")
  public static <T extends BeforeRunTask<?>> BeforeRunTaskProvider<T> getProvider(Key<T> id) {
    for (BeforeRunTaskProvider<?> provider : EP_NAME.getExtensionList()) {
      if (provider.getId() == id || provider.getId().toString().equals(id.toString())) return (BeforeRunTaskProvider<T>)provider;
    }
    return null;
  }
}
