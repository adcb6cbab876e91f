/*
 * Keeps database source files out of reader mode. It answers false for those files and null for
 * any other file, giving no answer there.
 */
package com.intellij.database.dataSource.srcStorage;

import com.intellij.codeInsight.actions.ReaderModeMatcher;
import com.intellij.codeInsight.actions.ReaderModeProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbSrcReaderModeMatcher implements ReaderModeMatcher {
  @Nullable
  @Override
  public Boolean matches(@NotNull Project project,
                         @NotNull VirtualFile file,
                         @Nullable Editor editor,
                         @NotNull ReaderModeProvider.ReaderMode mode) {
    return DbSrcUtilsCore.isDbSrcFile(file) ? false : null;
  }
}
