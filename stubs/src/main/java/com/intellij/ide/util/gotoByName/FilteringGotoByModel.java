// Stand-in for the host platform: a go-to model whose items a filter may judge by a value, found by an item provider.
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class FilteringGotoByModel<T> extends ContributorsBasedGotoByModel {
  protected FilteringGotoByModel(@NotNull Project project, @NotNull List<ChooseByNameContributor> contributors) {
    super(project, contributors);
  }

  /** The value a filter judges the item by; null: the item isn't filtered. */
  protected abstract @Nullable T filterValueFor(@NotNull NavigationItem item);

  public @NotNull ChooseByNameItemProvider getItemProvider(@Nullable PsiElement context) {
    return new DefaultChooseByNameItemProvider(context);
  }
}
