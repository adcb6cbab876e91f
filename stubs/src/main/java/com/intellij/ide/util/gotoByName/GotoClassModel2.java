// Stand-in for the host platform: the go-to-class model's helpers.
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.GotoClassContributor;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GotoClassModel2 {
  private GotoClassModel2() {
  }

  /** The separators of the contributors' qualified names, each once. */
  public static String @NotNull [] getSeparatorsFromContributors(@NotNull List<ChooseByNameContributor> contributors) {
    Set<String> separators = new LinkedHashSet<>();
    for (ChooseByNameContributor c : contributors) {
      if (c instanceof GotoClassContributor g && g.getQualifiedNameSeparator() != null) separators.add(g.getQualifiedNameSeparator());
    }
    return separators.toArray(new String[0]);
  }
}
