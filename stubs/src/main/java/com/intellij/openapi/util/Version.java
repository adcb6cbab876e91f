// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A version major.minor.bugfix (-1 for a part that is not given), compared part by part. */
public final class Version implements Comparable<Version> {
  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  /** The leading numbers of a text such as "2024.2" or "3.25.1-rc"; null when it starts with no number. */
  public static Version parseVersion(String text) {
    String[] parts = text.trim().split("[.\\-+ ]");
    int[] numbers = {-1, -1, -1};
    for (int i = 0; i < Math.min(3, parts.length); i++) {
      if (!parts[i].matches("\\d+")) break;
      numbers[i] = Integer.parseInt(parts[i]);
    }
    return numbers[0] < 0 ? null : new Version(numbers[0], numbers[1], numbers[2]);
  }

  @Override
  public int compareTo(Version other) {
    int c = Integer.compare(major, other.major);
    if (c == 0) c = Integer.compare(minor, other.minor);
    return c != 0 ? c : Integer.compare(bugfix, other.bugfix);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version v && compareTo(v) == 0;
  }

  @Override
  public int hashCode() {
    return (major * 31 + minor) * 31 + bugfix;
  }

  @Override
  public String toString() {
    return major + "." + minor + (bugfix >= 0 ? "." + bugfix : "");
  }
}
