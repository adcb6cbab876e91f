package com.intellij.database;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import java.util.function.Supplier;

/** The database tools' messages: messages/DatabaseBundle.properties. */
public final class DatabaseBundle {
  public static final String BUNDLE = "messages.DatabaseBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(DatabaseBundle.class, BUNDLE);

  private DatabaseBundle() {
  }

  public static @Nls @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                             Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }

  /** The message, or the given text when the bundle has no such key. */
  public static @Nls @NotNull String messageOr(@NotNull String key, @NotNull String defaultValue, Object @NotNull ... params) {
    return INSTANCE.containsKey(key) ? INSTANCE.getMessage(key, params) : defaultValue;
  }
}
