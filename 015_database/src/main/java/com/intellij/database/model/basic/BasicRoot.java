package com.intellij.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.util.Version;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** The root of a model: the server, holding the databases. */
public interface BasicRoot extends BasicNamespaceOwner {
  @NotNull Dbms getDbms();

  @NotNull Version getServerVersion();

  @NotNull JBIterable<? extends BasicDatabase> getDatabases();

  /** The schemas of all the databases. */
  default @NotNull JBIterable<? extends BasicSchema> getAllSchemas() {
    return getDatabases().flatMap(BasicDatabase::getSchemas);
  }

  /** The database the connections work in, or null when none is current. */
  default @org.jetbrains.annotations.Nullable BasicDatabase getCurrentDatabase() {
    return getDatabases().find(BasicNamespace::isCurrent);
  }
}
