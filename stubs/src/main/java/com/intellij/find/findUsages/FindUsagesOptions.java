// Stand-in for the host platform: the options of a Find Usages search: the scope to search in.
package com.intellij.find.findUsages;

import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;

public class FindUsagesOptions {
  public @NotNull SearchScope searchScope;

  public FindUsagesOptions(@NotNull SearchScope searchScope) {
    this.searchScope = searchScope;
  }
}
