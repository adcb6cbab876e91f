package com.jetbrains.cidr.lang;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** Messages of the C/C++ language support, from the "messages.CidrLangBundle" resource bundle. */
public final class CidrLangBundle {
  @NonNls
  private static final String BUNDLE = "messages.CidrLangBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(CidrLangBundle.class, BUNDLE);

  private CidrLangBundle() {}

  public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
