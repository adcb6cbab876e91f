package com.jetbrains.cidr.cpp.toolchains.docker;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Message lookup for the container toolchains, backed by the "messages.CidrDockerBundle" resource bundle.
 */
public final class CidrDockerBundle {
  @NonNls
  private static final String BUNDLE = "messages.CidrDockerBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(CidrDockerBundle.class, BUNDLE);

  private CidrDockerBundle() {}

  public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
