package com.intellij.database.script.generator;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** A generated script: its statements, and the problems of its generation (what could not be scripted). */
public final class ScriptingResult {
  private final List<String> myStatements;
  private final List<String> myErrors;

  public ScriptingResult(@NotNull List<String> statements, @NotNull List<String> errors) {
    myStatements = List.copyOf(statements);
    myErrors = List.copyOf(errors);
  }

  public @NotNull List<String> getScript() {
    return myStatements;
  }

  public @NotNull List<String> getScriptStatementsTexts() {
    return myStatements;
  }

  /** The statements, each ended with a semicolon, a line apart. */
  public @NotNull String getScriptText() {
    StringBuilder sb = new StringBuilder();
    for (String statement : myStatements) {
      if (sb.length() > 0) sb.append("\n\n");
      sb.append(statement).append(';');
    }
    return sb.toString();
  }

  public @NotNull List<String> getErrors() {
    return Collections.unmodifiableList(myErrors);
  }

  /** The result with the statements the condition holds for. */
  public @NotNull ScriptingResult filter(@NotNull Predicate<? super String> condition) {
    List<String> kept = new ArrayList<>();
    for (String s : myStatements) if (condition.test(s)) kept.add(s);
    return new ScriptingResult(kept, myErrors);
  }

  @Override
  public String toString() {
    return getScriptText();
  }
}
