// Stand-in for the host platform.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a command line into its arguments: at whitespace outside double quotes, the quotes themselves dropped; with
 * escapes handled, a backslash keeps the character after it (a space, a quote) inside the argument.
 */
public final class CommandLineTokenizer {
  private final List<String> myTokens = new ArrayList<>();
  private int myNext;

  public CommandLineTokenizer(String command, boolean handleEscapes) {
    StringBuilder token = null;
    boolean quoted = false;
    for (int i = 0; i < command.length(); i++) {
      char c = command.charAt(i);
      if (handleEscapes && c == '\\' && i + 1 < command.length() && (Character.isWhitespace(command.charAt(i + 1)) || command.charAt(i + 1) == '"')) {
        if (token == null) token = new StringBuilder();
        token.append(command.charAt(++i));
      }
      else if (c == '"') {
        if (token == null) token = new StringBuilder();
        quoted = !quoted;
      }
      else if (Character.isWhitespace(c) && !quoted) {
        if (token != null) myTokens.add(token.toString());
        token = null;
      }
      else {
        if (token == null) token = new StringBuilder();
        token.append(c);
      }
    }
    if (token != null) myTokens.add(token.toString());
  }

  public boolean hasMoreTokens() {
    return myNext < myTokens.size();
  }

  public String nextToken() {
    return myTokens.get(myNext++);
  }
}
