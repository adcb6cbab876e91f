// Stand-in for the host platform: a three-way merge of a file: the texts of its sides (left, base, right) with their titles;
// its result is handed to the callback once.
package com.intellij.diff.merge;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class MergeRequest {
  private final VirtualFile myOutput;
  private final List<String> myContents;
  private final String myTitle;
  private final List<String> myContentTitles;
  private Consumer<? super MergeResult> myCallback;

  public MergeRequest(@NotNull VirtualFile output, @NotNull List<String> contents, @Nullable String title, @NotNull List<String> contentTitles,
                      @Nullable Consumer<? super MergeResult> callback) {
    myOutput = output;
    myContents = contents;
    myTitle = title;
    myContentTitles = contentTitles;
    myCallback = callback;
  }

  public @NotNull VirtualFile getOutputFile() {
    return myOutput;
  }

  public @NotNull List<String> getContents() {
    return myContents;
  }

  public @Nullable String getTitle() {
    return myTitle;
  }

  public @NotNull List<String> getContentTitles() {
    return myContentTitles;
  }

  public void applyResult(@NotNull MergeResult result) {
    Consumer<? super MergeResult> callback = myCallback;
    myCallback = null;
    if (callback != null) callback.consume(result);
  }
}
