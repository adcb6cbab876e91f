// Stand-in for the host platform: finds a go-to model's items for a typed pattern in a scope.
package com.intellij.ide.util.gotoByName;

import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public interface ChooseByNameItemProvider {
  /** Hands the items whose names match the pattern to the consumer; false when the consumer stopped it. */
  boolean filterElements(@NotNull ContributorsBasedGotoByModel base, @NotNull String pattern, @NotNull GlobalSearchScope scope,
                         @NotNull Processor<Object> consumer);
}
