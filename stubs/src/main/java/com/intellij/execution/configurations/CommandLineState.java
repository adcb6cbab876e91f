// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;

/** A run profile state that starts a process and shows it in a console. */
public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment environment;
  private TextConsoleBuilder consoleBuilder;

  protected CommandLineState(ExecutionEnvironment environment) {
    this.environment = environment;
    if (environment != null && environment.getProject() != null) {
      consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(environment.getProject());
    }
  }

  public ExecutionEnvironment getEnvironment() {
    return environment;
  }

  public RunnerSettings getRunnerSettings() {
    return environment != null ? environment.getRunnerSettings() : null;
  }

  public Executor getExecutor() {
    return environment != null ? environment.getExecutor() : null;
  }

  public TextConsoleBuilder getConsoleBuilder() {
    return consoleBuilder;
  }

  public void setConsoleBuilder(TextConsoleBuilder consoleBuilder) {
    this.consoleBuilder = consoleBuilder;
  }

  protected abstract ProcessHandler startProcess() throws ExecutionException;

  protected ConsoleView createConsole(Executor executor) throws ExecutionException {
    return consoleBuilder != null ? consoleBuilder.getConsole() : null;
  }

  /** Starts the process and attaches a console to it; the runner calls startNotify once it has shown the console. */
  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    ProcessHandler processHandler = startProcess();
    ConsoleView console = createConsole(executor);
    if (console != null) console.attachToProcess(processHandler);
    return new DefaultExecutionResult(console, processHandler);
  }
}
