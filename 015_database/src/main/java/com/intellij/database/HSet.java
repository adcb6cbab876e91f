package com.intellij.database;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A set of database systems, e.g. a family such as {@link Dbms#POSTGRES_LIKE}. */
public final class HSet {
  private final List<Dbms> myMembers;

  public HSet(Dbms @NotNull ... members) {
    myMembers = List.of(members);
  }

  public boolean contains(@NotNull Dbms dbms) { return myMembers.contains(dbms); }
}
