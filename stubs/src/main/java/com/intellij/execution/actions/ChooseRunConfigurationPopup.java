// Stand-in for the host platform: the popup that chooses a run configuration to run.
package com.intellij.execution.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** The run-configuration chooser's entries. */
public final class ChooseRunConfigurationPopup {
  private ChooseRunConfigurationPopup() {}

  /** An entry: what it shows and what choosing it does with an executor. */
  public abstract static class ItemWrapper<T> {
    private final T value;

    protected ItemWrapper(T value) {
      this.value = value;
    }

    public T getValue() {
      return value;
    }

    public abstract Icon getIcon();

    public abstract String getText();

    public abstract void perform(Project project, Executor executor, DataContext context);

    public boolean available(Executor executor) {
      return false;
    }

    /** The entry of a run configuration: choosing it runs the configuration with the executor. */
    public static ItemWrapper<RunnerAndConfigurationSettings> wrap(Project project, RunnerAndConfigurationSettings settings) {
      return new ItemWrapper<>(settings) {
        @Override
        public Icon getIcon() {
          return settings.getConfiguration().getType() == null ? null : settings.getConfiguration().getType().getIcon();
        }

        @Override
        public String getText() {
          return settings.getName();
        }

        @Override
        public void perform(Project project, Executor executor, DataContext context) {
          ExecutionUtil.doRunConfiguration(settings, executor, null, null, context);
        }

        @Override
        public boolean available(Executor executor) {
          return true;
        }
      };
    }
  }
}
