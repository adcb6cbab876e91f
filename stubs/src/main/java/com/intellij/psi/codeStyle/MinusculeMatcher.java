// Stand-in for the host platform: matches names against a pattern (each pattern letter in order, a capital at a word start).
package com.intellij.psi.codeStyle;

public abstract class MinusculeMatcher {
  public abstract String getPattern();

  public abstract boolean matches(String name);

  public int matchingDegree(String name) {
    return matches(name) ? 1 : 0;
  }
}
