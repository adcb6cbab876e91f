// Stand-in for the host platform: a diff of contents, each with its title.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class ContentDiffRequest extends DiffRequest {
  public abstract @NotNull List<DiffContent> getContents();

  public abstract @NotNull List<String> getContentTitles();
}
