// Stand-in for the host platform: a directory diff's rows, its two roots and settings.
package com.intellij.ide.diff;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface DirDiffModel {
  @NotNull List<? extends DirDiffElement> getElements();

  DiffElement<?> getSourceDir();

  DiffElement<?> getTargetDir();

  @NotNull DirDiffSettings getSettings();
}
