// Stand-in for the host platform: puts a found usage in a group (null: another provider's).
package com.intellij.usages.impl.rules;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UsageTypeProvider {
  @Nullable UsageType getUsageType(@NotNull PsiElement element);
}
