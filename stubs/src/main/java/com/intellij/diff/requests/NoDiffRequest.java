// Stand-in for the host platform: a diff request with nothing to show.
package com.intellij.diff.requests;

import org.jetbrains.annotations.Nullable;

public class NoDiffRequest extends DiffRequest {
  @Override
  public @Nullable String getTitle() {
    return null;
  }
}
