// Stand-in for the host platform: a choose-by-name model over contributors: the names they hand on, and the items of a name.
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FindSymbolParameters;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ContributorsBasedGotoByModel {
  protected final Project myProject;
  private final List<ChooseByNameContributor> myContributors;

  protected ContributorsBasedGotoByModel(@NotNull Project project, @NotNull List<ChooseByNameContributor> contributors) {
    myProject = project;
    myContributors = contributors;
  }

  public @NotNull List<ChooseByNameContributor> getContributors() {
    return getContributorList();
  }

  /** The contributors the model asks (those it was made with, unless a model names its own). */
  protected @NotNull List<ChooseByNameContributor> getContributorList() {
    return myContributors;
  }

  /** The names of the contributors' items, each once. */
  public String @NotNull [] getNames(boolean checkBoxState) {
    Set<String> names = new LinkedHashSet<>();
    for (ChooseByNameContributor c : getContributors()) {
      if (c instanceof ChooseByNameContributorEx ex) ex.processNames(names::add, GlobalSearchScope.allScope(myProject), null);
    }
    return names.toArray(new String[0]);
  }

  /** The contributors' items of the name. */
  public @NotNull List<NavigationItem> getElementsByName(@NotNull String name, boolean checkBoxState, @NotNull String pattern) {
    List<NavigationItem> items = new ArrayList<>();
    FindSymbolParameters parameters = FindSymbolParameters.wrap(pattern, GlobalSearchScope.allScope(myProject));
    for (ChooseByNameContributor c : getContributors()) {
      if (c instanceof ChooseByNameContributorEx ex) ex.processElementsWithName(name, items::add, parameters);
    }
    return items;
  }

  public @Nullable String getElementName(@NotNull Object element) {
    return element instanceof NavigationItem item ? item.getName() : null;
  }

  public abstract @NotNull String getPromptText();

  public abstract @NotNull String getNotInMessage();

  public abstract @NotNull String getNotFoundMessage();

  public abstract @Nullable String getCheckBoxName();

  public abstract boolean loadInitialCheckBoxState();

  public abstract void saveInitialCheckBoxState(boolean state);

  public abstract boolean willOpenEditor();

  public abstract @Nullable String getFullName(@NotNull Object element);

  public abstract String @NotNull [] getSeparators();
}
