// Stand-in for the host platform: makes merge requests of a file's sides (left, base, right), read in the file's charset.
package com.intellij.diff;

import com.intellij.diff.merge.MergeRequest;
import com.intellij.diff.merge.MergeResult;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DiffRequestFactory {
  private static final DiffRequestFactory INSTANCE = new DiffRequestFactory();

  public static @NotNull DiffRequestFactory getInstance() {
    return INSTANCE;
  }

  public @NotNull MergeRequest createMergeRequest(@Nullable Project project, @NotNull VirtualFile output, @NotNull List<byte[]> byteContents,
                                                  @Nullable String title, @NotNull List<String> contentTitles,
                                                  @Nullable Consumer<? super MergeResult> applyCallback) throws InvalidDiffRequestException {
    if (byteContents.size() != 3 || contentTitles.size() != 3) throw new InvalidDiffRequestException("a merge takes three sides");
    if (!output.isWritable()) throw new InvalidDiffRequestException("cannot write " + output.getPresentableUrl());
    List<String> contents = new ArrayList<>();
    for (byte[] bytes : byteContents) contents.add(new String(bytes, output.getCharset()));
    return new MergeRequest(output, contents, title, contentTitles, applyCallback);
  }
}
