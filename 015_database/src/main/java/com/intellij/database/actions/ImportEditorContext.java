package com.intellij.database.actions;

import com.intellij.database.Dbms;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbNamespace;
import com.intellij.database.psi.DbTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where an import writes to: the target data source, and the namespace new tables are created in
 * (null for the data source's current root namespace).
 */
public class ImportEditorContext {
  private final DbDataSource myDataSource;
  private final DbNamespace myNamespace;
  private final DbTable myTable;

  public ImportEditorContext(@NotNull DbDataSource dataSource, @Nullable DbNamespace namespace, @Nullable DbTable table) {
    myDataSource = dataSource;
    myNamespace = namespace;
    myTable = table;
  }

  public @NotNull DbDataSource getDataSource() {
    return myDataSource;
  }

  public @Nullable DbNamespace getNamespace() {
    return myNamespace;
  }

  public @NotNull Dbms getDbms() {
    return myDataSource.getDbms();
  }

  public @NotNull com.intellij.openapi.project.Project getProject() {
    return myDataSource.getProject();
  }

  public @Nullable DbTable getTable() {
    return myTable;
  }
}
