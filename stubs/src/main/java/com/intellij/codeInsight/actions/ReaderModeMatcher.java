// Stand-in for the host platform: tells whether a file opens in reader mode (null: no opinion, others decide).
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReaderModeMatcher {
  @Nullable Boolean matches(@NotNull Project project, @NotNull VirtualFile file, @Nullable Editor editor,
                            @NotNull ReaderModeProvider.ReaderMode mode);
}
