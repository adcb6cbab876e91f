// Stand-in for the host platform: a source of Search Everywhere's results, shown in a tab of its own or in All.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface SearchEverywhereContributor<T> {
  @NotNull String getSearchProviderId();

  @NotNull String getGroupName();

  int getSortWeight();

  boolean isShownInSeparateTab();

  /** The actions of the contributor's tab (its filters); onChanged searches again. */
  default @NotNull List<AnAction> getActions(@NotNull Runnable onChanged) {
    return List.of();
  }

  default @NotNull List<SearchEverywhereCommandInfo> getSupportedCommands() {
    return List.of();
  }

  /** Hands the results for the typed pattern to the consumer, until it returns false. */
  void fetchElements(@NotNull String pattern, @NotNull Processor<? super T> consumer);

  /** Does what choosing a result does; true closes the popup. */
  boolean processSelectedItem(@NotNull T selected, int modifiers, @NotNull String searchText);
}
