package com.intellij.database.console.client;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** A client of a database session bound to a file (a console's file). */
public interface DatabaseSessionClientWithFile extends VisibleDatabaseSessionClient, com.intellij.database.run.session.LogViewOwner {
  @NotNull VirtualFile getVirtualFile();
}
