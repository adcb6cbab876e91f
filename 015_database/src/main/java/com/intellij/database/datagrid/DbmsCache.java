package com.intellij.database.datagrid;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** One value per DBMS, made on first use. */
public final class DbmsCache<T> {
  private final Map<Dbms, T> myValues = new ConcurrentHashMap<>();
  private final Function<? super Dbms, ? extends T> myFactory;

  public DbmsCache(@NotNull Function<? super Dbms, ? extends T> factory) {
    myFactory = factory;
  }

  public @NotNull T get(@NotNull Dbms dbms) {
    return myValues.computeIfAbsent(dbms, myFactory);
  }
}
