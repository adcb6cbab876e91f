package com.intellij.database.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The user parameter patterns of the database settings: the regular expressions that mark a parameter in a script
 * (such as {@code ${name}}), where they apply, and where parameters are looked for at all.
 */
public final class UserPatterns {
  public final List<ParameterPattern> patterns = new ArrayList<>();
  /** Parameters are looked for in consoles and SQL files. */
  public boolean enableInConsoleAndSqlFiles = true;
  /** Parameters are looked for in string literals of other languages that hold injected SQL. */
  public boolean enableInStringLiteralsWithSqlInjection = true;
  /** Parameters inside SQL string literals are substituted too. */
  public boolean substituteInsideSqlStrings;

  /** One pattern: its regular expression, whether it applies in scripts and in literals, and its languages' scope. */
  public static final class ParameterPattern implements Cloneable {
    /** Set for a predefined pattern, whose text and scope can't be edited; null for the user's own. */
    public String id;
    public String pattern = "";
    public boolean inScripts = true;
    public boolean inLiterals;
    /** Language ids separated by commas, excluded ones prefixed by "-", "*" or empty for every language. */
    public String scope = "";

    @Override
    public ParameterPattern clone() {
      try {
        return (ParameterPattern)super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof ParameterPattern p && Objects.equals(id, p.id) && Objects.equals(pattern, p.pattern) &&
             inScripts == p.inScripts && inLiterals == p.inLiterals && Objects.equals(scope, p.scope);
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, pattern, inScripts, inLiterals, scope);
    }
  }
}
