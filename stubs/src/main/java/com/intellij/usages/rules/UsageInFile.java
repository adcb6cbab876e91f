// Stand-in for the host platform: a usage found in a file, which a search scope keeps or leaves out.
package com.intellij.usages.rules;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.usages.Usage;
import org.jetbrains.annotations.Nullable;

public interface UsageInFile extends Usage {
  @Nullable VirtualFile getFile();
}
