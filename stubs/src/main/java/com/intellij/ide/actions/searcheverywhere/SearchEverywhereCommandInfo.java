// Stand-in for the host platform: a command a contributor takes in Search Everywhere's field ("/command text").
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.ide.SearchTopHitProvider;
import org.jetbrains.annotations.NotNull;

public class SearchEverywhereCommandInfo {
  private final String myCommand;
  private final String myDefinition;

  public SearchEverywhereCommandInfo(@NotNull String command, @NotNull String definition, @NotNull SearchEverywhereContributor<?> contributor) {
    myCommand = command;
    myDefinition = definition;
  }

  public @NotNull String getCommandWithPrefix() {
    return SearchTopHitProvider.getTopHitAccelerator() + myCommand;
  }

  public @NotNull String getDefinition() {
    return myDefinition;
  }
}
