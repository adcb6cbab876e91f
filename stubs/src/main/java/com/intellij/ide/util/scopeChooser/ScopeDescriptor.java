// Stand-in for the host platform: a search scope as a scope chooser offers it.
package com.intellij.ide.util.scopeChooser;

import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class ScopeDescriptor {
  private final SearchScope myScope;

  public ScopeDescriptor(@Nullable SearchScope scope) {
    myScope = scope;
  }

  public @Nullable SearchScope getScope() {
    return myScope;
  }

  public String getDisplayName() {
    return myScope == null ? "" : myScope.getDisplayName();
  }

  public boolean scopeEquals(@Nullable SearchScope scope) {
    return Objects.equals(myScope, scope);
  }
}
