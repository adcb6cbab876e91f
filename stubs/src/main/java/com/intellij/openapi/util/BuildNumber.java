// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A build number as text; a snapshot build is one whose number says SNAPSHOT. */
public final class BuildNumber {
  private final String text;

  public BuildNumber(String text) {
    this.text = text;
  }

  public String asString() {
    return text;
  }

  public boolean isSnapshot() {
    return text.contains("SNAPSHOT");
  }

  @Override
  public String toString() {
    return text;
  }
}
