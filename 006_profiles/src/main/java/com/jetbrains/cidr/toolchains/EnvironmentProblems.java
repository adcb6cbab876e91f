package com.jetbrains.cidr.toolchains;

import com.intellij.execution.ExecutionException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The problems found while setting up a toolchain's environment, reported together.
 */
public class EnvironmentProblems {
  private final List<String> myProblems = new ArrayList<>();
  private @org.jetbrains.annotations.Nullable Runnable myFix;

  public void add(@Nls @NotNull String problem) {
    myProblems.add(problem);
  }

  /** A problem with what mends it (e.g. opening the settings that name the toolchain). */
  public void add(@Nls @NotNull String problem, @NotNull Runnable fix) {
    myProblems.add(problem);
    if (myFix == null) myFix = fix;
  }

  /** What mends the first problem that came with a fix, if any did. */
  public @org.jetbrains.annotations.Nullable Runnable getFix() {
    return myFix;
  }

  public boolean hasProblems() {
    return !myProblems.isEmpty();
  }

  public @NotNull List<String> getProblems() {
    return List.copyOf(myProblems);
  }

  /** Throws the problems found, one a line; does nothing when none was recorded. */
  public void throwAsExecutionException() throws ExecutionException {
    if (!myProblems.isEmpty()) throw new ExecutionException(String.join("\n", myProblems));
  }
}
