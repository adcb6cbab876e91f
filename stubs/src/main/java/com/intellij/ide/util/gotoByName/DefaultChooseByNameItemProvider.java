// Stand-in for the host platform: the items of the model's contributors whose names hold the pattern (case aside), in the scope.
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class DefaultChooseByNameItemProvider implements ChooseByNameItemProvider {
  public DefaultChooseByNameItemProvider(@Nullable PsiElement context) {
  }

  @Override
  public boolean filterElements(@NotNull ContributorsBasedGotoByModel base, @NotNull String pattern, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<Object> consumer) {
    String lower = pattern.trim().toLowerCase(Locale.ROOT);
    // As the host's popup, an empty pattern lists nothing.
    if (lower.isEmpty()) return true;
    FindSymbolParameters parameters = FindSymbolParameters.wrap(pattern, scope);
    for (ChooseByNameContributor c : base.getContributors()) {
      if (!(c instanceof ChooseByNameContributorEx ex)) continue;
      Set<String> names = new LinkedHashSet<>();
      ex.processNames(name -> {
        names.add(name);
        return true;
      }, scope, null);
      boolean[] more = {true};
      for (String name : names) {
        if (!name.toLowerCase(Locale.ROOT).contains(lower)) continue;
        ex.processElementsWithName(name, item -> more[0] = more[0] && consumer.process(item), parameters);
        if (!more[0]) return false;
      }
    }
    return true;
  }
}
