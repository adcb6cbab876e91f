package com.intellij.database.vfs.fragment;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;

/** A part of an SQL file (a run of INSERT statements) opened as a table: the file, the range and the file's dialect. */
public class SqlTableDataFragmentFile extends TableDataFragmentFile {
  private final SqlLanguageDialect myDialect;

  public SqlTableDataFragmentFile(@NotNull VirtualFile originalFile, @NotNull TextRange range, @NotNull SqlLanguageDialect dialect) {
    super(originalFile, range, "");
    myDialect = dialect;
  }

  public @NotNull SqlLanguageDialect getDialect() {
    return myDialect;
  }
}
