package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;

/** A source of a database model: a data source, a DDL mapping... */
public interface DasDataSource {
  @NotNull String getName();

  @NotNull String getUniqueId();

  @NotNull Dbms getDbms();

  @NotNull Version getVersion();

  @NotNull DasModel getModel();

  /** The data source's icon: its database system's. */
  default @NotNull javax.swing.Icon getIcon(int flags) {
    return getDbms().getIcon();
  }
}
