package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The naming services of the database systems. */
public final class NamingServices {
  private NamingServices() {
  }

  public static @NotNull NamingService getNamingService(@NotNull Dbms dbms) {
    return new NamingService(DatabaseDialects.forDbms(dbms));
  }

  /** The naming of names in the database of the model (all databases of a system name alike here). */
  public static @NotNull NamingService getNamingService(@NotNull Dbms dbms, @Nullable BasicModel model, @Nullable BasicDatabase database) {
    return getNamingService(dbms);
  }
}
