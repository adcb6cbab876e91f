// Stand-in for the host platform: what a choose-by-name search looks for: the typed pattern, in a scope.
package com.intellij.util.indexing;

import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class FindSymbolParameters {
  private final GlobalSearchScope myScope;

  private FindSymbolParameters(@NotNull String pattern, @NotNull GlobalSearchScope scope) {
    myScope = scope;
  }

  public static @NotNull FindSymbolParameters wrap(@NotNull String pattern, @NotNull GlobalSearchScope scope) {
    return new FindSymbolParameters(pattern, scope);
  }

  public @NotNull GlobalSearchScope getSearchScope() {
    return myScope;
  }
}
