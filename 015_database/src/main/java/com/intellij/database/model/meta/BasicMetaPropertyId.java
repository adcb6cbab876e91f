package com.intellij.database.model.meta;

import com.intellij.database.DatabaseBundle;
import org.jetbrains.annotations.NotNull;

/** The id of a property whose values are of the type; its title is a key of {@link DatabaseBundle}. */
public class BasicMetaPropertyId<T> extends BasicMetaId {
  public final @NotNull BasicMetaType<T> type;
  private final String myTitleKey;

  protected BasicMetaPropertyId(@NotNull String name, @NotNull BasicMetaType<T> type, @NotNull String titleKey) {
    super(name);
    this.type = type;
    myTitleKey = titleKey;
  }

  public static @NotNull <T> BasicMetaPropertyId<T> create(@NotNull String name, @NotNull BasicMetaType<T> type, @NotNull String titleKey) {
    return new BasicMetaPropertyId<>(name, type, titleKey);
  }

  public @NotNull BasicMetaType<T> getType() {
    return type;
  }

  public @NotNull Class<T> getValueClass() {
    return type.valueClass;
  }

  public @NotNull String getTitle() {
    return DatabaseBundle.messageOr(myTitleKey, getName());
  }
}
