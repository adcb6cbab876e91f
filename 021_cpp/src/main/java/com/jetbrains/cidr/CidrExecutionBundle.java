package com.jetbrains.cidr;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Message lookup for the C/C++ run configurations, backed by the "messages.CidrExecutionBundle" resource bundle.
 */
public final class CidrExecutionBundle {
  @NonNls
  private static final String BUNDLE = "messages.CidrExecutionBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(CidrExecutionBundle.class, BUNDLE);

  private CidrExecutionBundle() {}

  public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
