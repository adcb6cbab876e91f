// Stand-in for the host platform.
package com.intellij.execution;

public final class CommandLineUtil {
  private CommandLineUtil() {}

  /** The argument quoted for a POSIX shell: in single quotes, each single quote written as '\''. */
  public static String posixQuote(String argument) {
    return "'" + argument.replace("'", "'\\''") + "'";
  }
}
