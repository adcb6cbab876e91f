// Stand-in for the host platform.
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

/** Splits a command-line string into parameters (quotes group, backslash escapes) and joins them back. */
public final class ParametersListUtil {
  private ParametersListUtil() {}

  /** {@link #parse} as a function. */
  public static final com.intellij.util.Function<String, List<String>> DEFAULT_LINE_PARSER = ParametersListUtil::parse;

  /** {@link #join} as a function. */
  public static final com.intellij.util.Function<List<String>, String> DEFAULT_LINE_JOINER = ParametersListUtil::join;

  public static List<String> parse(String string) {
    List<String> result = new ArrayList<>();
    if (string == null) return result;
    StringBuilder token = new StringBuilder();
    boolean inQuotes = false;
    boolean hasToken = false;
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (c == '\\' && i + 1 < string.length() && (string.charAt(i + 1) == '"' || string.charAt(i + 1) == '\\')) {
        token.append(string.charAt(++i));
        hasToken = true;
      }
      else if (c == '"') {
        inQuotes = !inQuotes;
        hasToken = true;
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (hasToken) {
          result.add(token.toString());
          token.setLength(0);
          hasToken = false;
        }
      }
      else {
        token.append(c);
        hasToken = true;
      }
    }
    if (hasToken) result.add(token.toString());
    return result;
  }

  /** Quotes a parameter holding blanks or quotes so that parse gives it back whole. */
  public static String[] parseToArray(String string) {
    return parse(string).toArray(new String[0]);
  }

  public static String escape(String parameter) {
    if (!parameter.isEmpty() && parameter.chars().noneMatch(c -> Character.isWhitespace(c) || c == '"')) {
      return parameter;
    }
    return '"' + parameter.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
  }

  public static String join(String... parameters) {
    return join(java.util.Arrays.asList(parameters));
  }

  public static String join(List<String> parameters) {
    StringBuilder sb = new StringBuilder();
    for (String p : parameters) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(escape(p));
    }
    return sb.toString();
  }
}
