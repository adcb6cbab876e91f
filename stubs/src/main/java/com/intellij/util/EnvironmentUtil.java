// Stand-in for the host platform: the environment the IDE was started with.
package com.intellij.util;

/** The IDE process's environment variables. */
public final class EnvironmentUtil {
  private EnvironmentUtil() {}

  /** The variable's value, or null when it is not set. */
  public static String getValue(String name) {
    return System.getenv(name);
  }
}
