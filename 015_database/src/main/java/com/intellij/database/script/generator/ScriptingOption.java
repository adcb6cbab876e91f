package com.intellij.database.script.generator;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** An option of script generation: its value's kind (a flag, a choice of an enum, any object), default and the scripts it applies to. */
public final class ScriptingOption<T> implements Comparable<ScriptingOption<?>> {
  private final String myId;
  private final @Nls String myDisplayName;
  private final @Nls @Nullable String myDescription;
  private final T myDefaultValue;
  private final List<T> myItems;
  private final Set<ScriptCategory> myApplicableCategories;
  private final Class<?> myValueClass;

  private ScriptingOption(@NotNull String id, @NotNull String displayName, @Nullable String description, T defaultValue,
                          @NotNull Class<?> valueClass, @NotNull List<T> items, @NotNull Set<ScriptCategory> categories) {
    myId = id;
    myDisplayName = displayName;
    myDescription = description;
    myDefaultValue = defaultValue;
    myValueClass = valueClass;
    myItems = items;
    myApplicableCategories = categories;
  }

  public static @NotNull ScriptingOption<Boolean> flag(@NotNull String id, @NotNull String displayName, @Nullable String description,
                                                      boolean defaultValue, @NotNull ScriptCategory @NotNull ... categories) {
    return new ScriptingOption<>(id, displayName, description, defaultValue, Boolean.class, List.of(), categories(categories));
  }

  public static <E extends Enum<E>> @NotNull ScriptingOption<E> choice(@NotNull String id, @NotNull String displayName, @Nullable String description,
                                                                      @NotNull E defaultValue, @NotNull ScriptCategory @NotNull ... categories) {
    return new ScriptingOption<>(id, displayName, description, defaultValue, defaultValue.getDeclaringClass(),
                                 List.of(defaultValue.getDeclaringClass().getEnumConstants()), categories(categories));
  }

  /** An option set by the program (not shown among the user's options). */
  public static <T> @NotNull ScriptingOption<T> value(@NotNull String id, @NotNull Class<T> valueClass, @Nullable T defaultValue) {
    return new ScriptingOption<>(id, id, null, defaultValue, valueClass, List.of(), EnumSet.noneOf(ScriptCategory.class));
  }

  private static Set<ScriptCategory> categories(ScriptCategory[] categories) {
    return categories.length == 0 ? EnumSet.allOf(ScriptCategory.class) : EnumSet.of(categories[0], categories);
  }

  public @NotNull String getId() {
    return myId;
  }

  public @Nls @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public @Nls @Nullable String getDescription() {
    return myDescription;
  }

  public T getDefaultValue() {
    return myDefaultValue;
  }

  /** The values of an enum option. */
  public @NotNull List<T> getItems() {
    return myItems;
  }

  public @NotNull Set<ScriptCategory> getApplicableCategories() {
    return myApplicableCategories;
  }

  public boolean isBoolean() {
    return myValueClass == Boolean.class;
  }

  public boolean isEnum() {
    return myValueClass.isEnum();
  }

  @Override
  public int compareTo(@NotNull ScriptingOption<?> o) {
    return myId.compareTo(o.myId);
  }

  @Override
  public String toString() {
    return myId;
  }
}
