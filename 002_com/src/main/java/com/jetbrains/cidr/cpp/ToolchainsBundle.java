package com.jetbrains.cidr.cpp;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Message lookup for the C/C++ toolchains, backed by the "messages.ToolchainsBundle" resource bundle.
 */
public final class ToolchainsBundle {
  @NonNls
  private static final String BUNDLE = "messages.ToolchainsBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(ToolchainsBundle.class, BUNDLE);

  private ToolchainsBundle() {}

  public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
