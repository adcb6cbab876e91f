// Stand-in for the host platform: makes a contributor for each Search Everywhere popup (extension searchEverywhereContributor).
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public interface SearchEverywhereContributorFactory<T> {
  @NotNull SearchEverywhereContributor<T> createContributor(@NotNull AnActionEvent initEvent);
}
