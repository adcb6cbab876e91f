// Stand-in for the host platform: a tool that shows a diff request (registered as the extension diff.DiffTool).
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import org.jetbrains.annotations.NotNull;

public interface DiffTool {
  @NotNull String getName();

  boolean canShow(@NotNull DiffContext context, @NotNull DiffRequest request);
}
