package com.jetbrains.cidr;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Message lookup for the C/C++ run and build tools, backed by the "messages.CidrRunnerBundle" resource bundle.
 */
public final class CidrRunnerBundle {
  @NonNls
  private static final String BUNDLE = "messages.CidrRunnerBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(CidrRunnerBundle.class, BUNDLE);

  private CidrRunnerBundle() {}

  public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
