// Stand-in for the host platform: name matchers.
package com.intellij.psi.codeStyle;

public final class NameUtil {
  private NameUtil() {}

  public static MatcherBuilder buildMatcher(String pattern) {
    return new MatcherBuilder(pattern);
  }

  /** A matcher of the pattern (its letters in order, case-insensitively). */
  public static MinusculeMatcher buildMatcher(String pattern, com.intellij.util.text.matching.MatchingMode mode) {
    return new MatcherBuilder(pattern).build();
  }

  /** Builds a matcher: the pattern's letters in order, case-insensitively; '*' matches anything. */
  public static final class MatcherBuilder {
    private final String myPattern;

    MatcherBuilder(String pattern) {
      myPattern = pattern;
    }

    public MatcherBuilder withCaseSensitivity(Object caseSensitivity) {
      return this;
    }

    public MatcherBuilder withSeparators(String separators) {
      return this;
    }

    public MinusculeMatcher build() {
      String pattern = myPattern.toLowerCase();
      return new MinusculeMatcher() {
        @Override
        public String getPattern() {
          return myPattern;
        }

        @Override
        public boolean matches(String name) {
          String n = name.toLowerCase();
          int at = 0;
          for (char c : pattern.toCharArray()) {
            if (c == '*') continue;
            at = n.indexOf(c, at);
            if (at < 0) return false;
            at++;
          }
          return true;
        }
      };
    }
  }
}
