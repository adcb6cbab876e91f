// Stand-in for the host platform.
package com.intellij.util.text;

/** A semantic version: major.minor.patch with an optional pre-release part. */
public final class SemVer implements Comparable<SemVer> {
  private final String raw;
  private final int major;
  private final int minor;
  private final int patch;
  private final String preRelease;

  public SemVer(String raw, int major, int minor, int patch, String preRelease) {
    this.raw = raw;
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.preRelease = preRelease;
  }

  /** The version in the text, or null when it is not of that form. */
  public static SemVer parseFromText(String text) {
    if (text == null) return null;
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:-([0-9A-Za-z.-]+))?(?:\\+[0-9A-Za-z.-]+)?").matcher(text.trim());
    if (!m.matches()) return null;
    return new SemVer(text, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4));
  }

  public int getMajor() { return major; }

  public int getMinor() { return minor; }

  public int getPatch() { return patch; }

  @Override
  public int compareTo(SemVer o) {
    int c = Integer.compare(major, o.major);
    if (c == 0) c = Integer.compare(minor, o.minor);
    if (c == 0) c = Integer.compare(patch, o.patch);
    if (c == 0) {
      if (preRelease == null) c = o.preRelease == null ? 0 : 1;
      else c = o.preRelease == null ? -1 : preRelease.compareTo(o.preRelease);
    }
    return c;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SemVer v && compareTo(v) == 0;
  }

  @Override
  public int hashCode() {
    return (major * 31 + minor) * 31 + patch;
  }

  @Override
  public String toString() {
    return raw;
  }
}
