// Stand-in for the host platform.
package com.intellij.openapi.options.colors;

/** A named colour key of a colour settings page. */
public final class ColorDescriptor {
  public static final ColorDescriptor[] EMPTY_ARRAY = new ColorDescriptor[0];

  private ColorDescriptor() {
  }
}
