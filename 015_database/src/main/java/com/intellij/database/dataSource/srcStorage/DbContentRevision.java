package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/** One side of a source file's change: the text of one of the object's files (the source as edited, the server's copy or the base). */
public class DbContentRevision implements ContentRevision {
  private final VirtualFile myFile;
  private final FilePath myPath;
  private final VcsRevisionNumber myRevision;

  public DbContentRevision(@NotNull VirtualFile file, @NotNull FilePath path, @NotNull VcsRevisionNumber revision) {
    myFile = file;
    myPath = path;
    myRevision = revision;
  }

  public @NotNull VirtualFile getVirtualFile() {
    return myFile;
  }

  /** The file's text, an unsaved editor's included. */
  @Override
  public @Nullable String getContent() throws IOException {
    String text = DbSrcFileStatus.getContent(myFile, true);
    if (text == null) throw new IOException("cannot read " + myFile.getPath());
    return text;
  }

  @Override
  public @NotNull FilePath getFile() {
    return myPath;
  }

  @Override
  public @NotNull VcsRevisionNumber getRevisionNumber() {
    return myRevision;
  }
}
