// Stand-in for the host platform: a choose-by-name source that hands its names, and the items of a name, to processors.
package com.intellij.navigation;

import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChooseByNameContributorEx extends ChooseByNameContributor {
  void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter);

  void processElementsWithName(@NotNull String name, @NotNull Processor<? super NavigationItem> processor,
                               @NotNull FindSymbolParameters parameters);
}
