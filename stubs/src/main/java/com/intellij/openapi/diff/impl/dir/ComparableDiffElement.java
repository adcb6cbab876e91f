// Stand-in for the host platform: a diff element that compares its content with another's itself (null: it can't tell).
package com.intellij.openapi.diff.impl.dir;

import com.intellij.ide.diff.DiffElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComparableDiffElement {
  @Nullable Boolean isContentEqual(@NotNull DiffElement other);
}
