package com.intellij.database.dialects;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.psi.DbElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The definitions (DDL) of database objects as the server itself gives them. */
public interface DefinitionProvider {
  /** Whether the server gives the object's definition. */
  boolean isSupported(@NotNull DbElement element);

  /**
   * Appends the definitions of the supported objects, read on the connection, each ended with a semicolon, a blank line apart.
   * A server's error stops the load: it is thrown unchecked, with the server's message.
   */
  void load(@NotNull List<? extends DbElement> elements, @NotNull DatabaseConnection connection, @NotNull StringBuilder out);
}
