package com.intellij.database.cli;

import org.jetbrains.annotations.NotNull;

/**
 * The spellings of one option of a tool (a user, a password...), whether a value follows it, and whether its being written by the
 * user is to be ignored when the credentials are compared (an option such as "--no-password" that only tells the tool not to ask).
 */
public final class LexemeIndicators {
  private final String[] myArgs;
  private final boolean myHasParameter;
  private final boolean mySuppress;

  public LexemeIndicators(String @NotNull [] args) {
    this(args, true, false);
  }

  public LexemeIndicators(String @NotNull [] args, boolean hasParameter, boolean suppress) {
    myArgs = args;
    myHasParameter = hasParameter;
    mySuppress = suppress;
  }

  public String @NotNull [] getArgs() {
    return myArgs;
  }

  public boolean hasParameter() {
    return myHasParameter;
  }

  public boolean isSuppress() {
    return mySuppress;
  }
}
