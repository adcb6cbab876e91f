// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

/** Hears of the runs of a project: scheduled, started, not started, terminated. */
public interface ExecutionListener {
  default void processStartScheduled(String executorId, ExecutionEnvironment env) {
  }

  default void processStarting(String executorId, ExecutionEnvironment env) {
  }

  default void processNotStarted(String executorId, ExecutionEnvironment env) {
  }

  default void processNotStarted(String executorId, ExecutionEnvironment env, Throwable cause) {
    processNotStarted(executorId, env);
  }

  default void processStarted(String executorId, ExecutionEnvironment env, ProcessHandler handler) {
  }

  default void processTerminating(String executorId, ExecutionEnvironment env, ProcessHandler handler) {
  }

  default void processTerminated(String executorId, ExecutionEnvironment env, ProcessHandler handler, int exitCode) {
  }
}
