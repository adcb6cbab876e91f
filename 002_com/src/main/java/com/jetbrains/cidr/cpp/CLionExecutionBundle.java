/*
 * Resolves localized user-facing strings from the messages.CLionExecutionBundle resource through
 * one shared DynamicBundle, either formatted at once by message or as a Supplier from
 * messagePointer.
 */
package com.jetbrains.cidr.cpp;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class CLionExecutionBundle {
  @NonNls
  private static final String BUNDLE = "messages.CLionExecutionBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(CLionExecutionBundle.class, BUNDLE);

  private CLionExecutionBundle() {}

  public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * The returned Supplier looks up and formats the key only when get is called, so it can be
   * created before the text is needed.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
