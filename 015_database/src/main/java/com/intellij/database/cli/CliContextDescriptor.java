package com.intellij.database.cli;

import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The lexemes of a command line (without the blanks and the values of options) in one pass over it, and why the pass is made.
 * Arguments that read positional words ask {@link #checkedOut} once a word: the first asking of an argument in a pass answers false.
 */
public final class CliContextDescriptor {
  public enum Operation { UNKNOWN, TEXT_CHANGED, COMPONENT_CHANGED }

  private final List<CliLexeme> myLexemes;
  private final Operation myOperation;
  private final Set<Object> myCheckedOut = new HashSet<>();

  public CliContextDescriptor(@NotNull List<CliLexeme> lexemes, @NotNull Operation operation) {
    myLexemes = lexemes;
    myOperation = operation;
  }

  /** Whether a lexeme has one of the texts. */
  public boolean contains(String @NotNull ... args) {
    return getLexemeIndex(args) != -1;
  }

  /** The index of the last lexeme with one of the texts, -1 if none has. */
  public int getLexemeIndex(String @NotNull ... args) {
    return ContainerUtil.lastIndexOf(myLexemes, l -> ArrayUtil.contains(l.getText(), args));
  }

  /** Whether the argument was asked before in this pass; it counts as asked from now on. */
  public boolean checkedOut(@NotNull Object argument) {
    return !myCheckedOut.add(argument);
  }

  /** The positional words (no option, no option's value). */
  public @NotNull List<CliLexeme> getParameters() {
    return ContainerUtil.filter(myLexemes, CliLexeme::isParameter);
  }

  public int getNoNamedCount() {
    return getParameters().size();
  }

  public boolean isComponentChanged() {
    return myOperation == Operation.COMPONENT_CHANGED;
  }
}
