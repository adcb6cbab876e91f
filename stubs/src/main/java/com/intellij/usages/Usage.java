// Stand-in for the host platform: a found usage, shown in a usage view and navigated to from there.
package com.intellij.usages;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public interface Usage extends Navigatable {
  @NotNull UsagePresentation getPresentation();

  boolean isValid();
}
