// Stand-in for the host platform: a plugin's search scopes, which the scope choosers offer after the host's own.
package com.intellij.psi.search;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface SearchScopeProvider {
  ExtensionPointName<SearchScopeProvider> EP_NAME = ExtensionPointName.create("com.intellij.searchScopesProvider");

  @NotNull String getDisplayName();

  @NotNull List<SearchScope> getSearchScopes(@NotNull Project project, @NotNull DataContext dataContext);
}
