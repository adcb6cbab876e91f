package com.intellij.database.script.generator;

import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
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

  /**
   * The script as a text of fragments: each statement (ended with a semicolon) a plain-text fragment, then each problem of
   * the generation as a comment line whose fragment carries the problem.
   */
  public @NotNull CompositeText getScript() {
    StringBuilder sb = new StringBuilder();
    List<int[]> ranges = new ArrayList<>();
    for (String statement : myStatements) {
      if (sb.length() > 0) sb.append("\n\n");
      int begin = sb.length();
      sb.append(statement).append(';');
      ranges.add(new int[]{begin, sb.length()});
    }
    for (String error : myErrors) {
      if (sb.length() > 0) sb.append("\n\n");
      int begin = sb.length();
      sb.append("-- ").append(error.replace('\n', ' '));
      ranges.add(new int[]{begin, sb.length()});
    }
    String text = sb.toString();
    List<SimpleCompositeText.SimpleFragment> fragments = new ArrayList<>();
    for (int i = 0; i < ranges.size(); i++) {
      String error = i < myStatements.size() ? null : myErrors.get(i - myStatements.size());
      fragments.add(new SimpleCompositeText.SimpleFragment(text, ranges.get(i)[0], ranges.get(i)[1], CompositeText.Kind.PLAIN_TEXT, error));
    }
    return new SimpleCompositeText(text, fragments);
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
