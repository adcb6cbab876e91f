package com.intellij.database.vfs;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

/** The type of a file a database keeps its data in (an embedded database's file), tied to the DBMS that reads it. */
public class DbStorageFileType implements com.intellij.openapi.fileTypes.FileType {
  private final Dbms myDbms;
  private final String myName;
  private final String myExtension;

  public DbStorageFileType(@NotNull Dbms dbms, @NotNull String name, @NotNull String extension) {
    myDbms = dbms;
    myName = name;
    myExtension = extension;
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getDefaultExtension() {
    return myExtension;
  }

  @Override
  public boolean isBinary() {
    return true;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }
}
