package com.intellij.database.model.meta;

import org.jetbrains.annotations.NotNull;

/** The name of a field of model elements (a property, a reference, a family of children); ids are constants compared by identity. */
public class BasicMetaId {
  private final String myName;
  /** The id's name (as {@link #getName()}). */
  public final @NotNull String name;

  protected BasicMetaId(@NotNull String name) {
    myName = name;
    this.name = name;
  }

  private static final java.util.Map<String, BasicMetaId> ourIds = new java.util.concurrent.ConcurrentHashMap<>();

  /** The id of the name: one id a name, so that ids made for the same name where they are needed (an applier's) are the same. */
  public static @NotNull BasicMetaId create(@NotNull String name) {
    return ourIds.computeIfAbsent(name, BasicMetaId::new);
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
