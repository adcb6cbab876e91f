// Stand-in for the host platform.
package com.intellij.util;

/** Yes, no, or not sure. */
public enum ThreeState {
  YES, NO, UNSURE;

  public static ThreeState fromBoolean(boolean value) {
    return value ? YES : NO;
  }

  /** YES is true, NO false; UNSURE has no boolean value. */
  public boolean toBoolean() {
    if (this == UNSURE) throw new IllegalStateException("Must be or YES, or NO");
    return this == YES;
  }
}
