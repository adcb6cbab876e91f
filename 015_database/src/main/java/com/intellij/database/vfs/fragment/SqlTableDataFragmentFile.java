package com.intellij.database.vfs.fragment;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

/** A part of an SQL file (a run of INSERT statements) opened as a table: the file, the range and the file's dialect. */
public class SqlTableDataFragmentFile extends LightVirtualFile {
  private final VirtualFile myOriginalFile;
  private final TextRange myRange;
  private final SqlLanguageDialect myDialect;

  public SqlTableDataFragmentFile(@NotNull VirtualFile originalFile, @NotNull TextRange range, @NotNull SqlLanguageDialect dialect) {
    super(originalFile.getName() + " " + range, originalFile.getFileType(), "");
    myOriginalFile = originalFile;
    myRange = range;
    myDialect = dialect;
  }

  @Override
  public @NotNull VirtualFile getOriginalFile() {
    return myOriginalFile;
  }

  public @NotNull TextRange getRange() {
    return myRange;
  }

  public @NotNull SqlLanguageDialect getDialect() {
    return myDialect;
  }
}
