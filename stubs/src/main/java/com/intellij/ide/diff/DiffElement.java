// Stand-in for the host platform: one element of a directory (tree) diff: a container with children or a leaf with content.
package com.intellij.ide.diff;

import com.intellij.diff.chains.DiffRequestProducerException;
import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class DiffElement<T> {
  public static final DiffElement<?>[] EMPTY_ARRAY = new DiffElement[0];

  public abstract String getPath();

  public abstract @NotNull String getName();

  public String getPresentableName() {
    return getName();
  }

  /** What separates the names of a path. */
  public String getSeparator() {
    return "/";
  }

  public String getPresentablePath() {
    return getPath();
  }

  public abstract long getSize();

  public abstract long getTimeStamp();

  public @Nullable FileType getFileType() {
    return null;
  }

  public abstract boolean isContainer();

  public boolean isOperationsEnabled() {
    return false;
  }

  public abstract DiffElement<?>[] getChildren() throws IOException;

  public abstract byte @Nullable [] getContent() throws IOException;

  public abstract T getValue();

  public @NotNull Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  public @Nullable Icon getIcon() {
    return null;
  }

  /** What a diff of the element's content shows on its side. */
  public abstract @NotNull DiffContent createDiffContent(@Nullable Project project, @NotNull ProgressIndicator indicator)
    throws DiffRequestProducerException, ProcessCanceledException;
}
