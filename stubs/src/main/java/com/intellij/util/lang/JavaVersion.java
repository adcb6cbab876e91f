// Stand-in for the host platform.
package com.intellij.util.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Java version: its feature number (8 for "1.8.0_131", 17 for "17.0.12") and the version string it was read from. */
public final class JavaVersion {
  public final int feature;
  private final String text;

  private JavaVersion(int feature, @NotNull String text) {
    this.feature = feature;
    this.text = text;
  }

  /** Reads "17.0.12", "21", "1.8.0_131" (old form: the feature is the second number); null when it starts with no number. */
  public static @Nullable JavaVersion tryParse(@NotNull String text) {
    String[] parts = text.trim().split("[._+-]");
    try {
      int first = Integer.parseInt(parts[0]);
      int feature = first == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : first;
      return new JavaVersion(feature, text.trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return text;
  }
}
