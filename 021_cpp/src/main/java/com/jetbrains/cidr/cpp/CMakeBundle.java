package com.jetbrains.cidr.cpp;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Message lookup for the CMake support, backed by the "messages.CMakeBundle"
 * resource bundle; keys are checked against that bundle by the PropertyKey annotation.
 */
public final class CMakeBundle {
  @NonNls
  private static final String BUNDLE = "messages.CMakeBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(CMakeBundle.class, BUNDLE);

  private CMakeBundle() {}

  public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

}
