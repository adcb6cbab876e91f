// Stand-in for the host platform.
package com.intellij.ide.gdpr;

/** The version of a user agreement document: major.minor. */
public record Version(int major, int minor) {
  /** Parses "major.minor"; a malformed string throws NumberFormatException. */
  public static Version fromString(String text) {
    int dot = text.indexOf('.');
    return dot < 0 ? new Version(Integer.parseInt(text.trim()), 0)
                   : new Version(Integer.parseInt(text.substring(0, dot).trim()), Integer.parseInt(text.substring(dot + 1).trim()));
  }

  @Override
  public String toString() {
    return major + "." + minor;
  }
}
