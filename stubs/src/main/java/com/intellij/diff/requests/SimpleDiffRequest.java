// Stand-in for the host platform: a diff of two contents; it hands its assignment on to them.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

public class SimpleDiffRequest extends ContentDiffRequest {
  private final String myTitle;
  private final List<DiffContent> myContents;
  private final List<String> myContentTitles;

  public SimpleDiffRequest(@Nullable String title, @NotNull DiffContent content1, @NotNull DiffContent content2,
                           @Nullable String title1, @Nullable String title2) {
    myTitle = title;
    myContents = Arrays.asList(content1, content2);
    myContentTitles = Arrays.asList(title1, title2);
  }

  @Override
  public @Nullable String getTitle() {
    return myTitle;
  }

  @Override
  public @NotNull List<DiffContent> getContents() {
    return myContents;
  }

  @Override
  public @NotNull List<String> getContentTitles() {
    return myContentTitles;
  }

  @Override
  public void onAssigned(boolean isAssigned) {
    for (DiffContent content : myContents) content.onAssigned(isAssigned);
  }
}
