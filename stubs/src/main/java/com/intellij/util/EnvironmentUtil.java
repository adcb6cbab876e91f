// Stand-in for the host platform: the environment the IDE was started with.
package com.intellij.util;

/** The IDE process's environment variables. */
public final class EnvironmentUtil {
  private EnvironmentUtil() {}

  /** The variable's value, or null when it is not set. */
  public static String getValue(String name) {
    return System.getenv(name);
  }

  /** Replaces each variable's own {@code $NAME$} in its value by the IDE's value of it (PATH=/opt/bin:$PATH$). */
  public static void inlineParentOccurrences(java.util.Map<String, String> envs) {
    for (java.util.Map.Entry<String, String> entry : envs.entrySet()) {
      String parent = getValue(entry.getKey());
      if (parent != null && entry.getValue() != null) {
        entry.setValue(entry.getValue().replace("$" + entry.getKey() + "$", parent));
      }
    }
  }
}
