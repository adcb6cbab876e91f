// Stand-in for the host platform: a Search Everywhere contributor over a go-to model: the model's item provider finds the results
// in the scope chosen (the scope choosers' scopes: All Places, then the registered search scope providers'); choosing one
// navigates to it.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.ide.util.gotoByName.FilteringGotoByModel;
import com.intellij.ide.util.scopeChooser.ScopeDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SearchScopeProvider;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGotoSEContributor implements SearchEverywhereContributor<Object> {
  protected final Project myProject;
  protected final @Nullable PsiElement psiContext;
  private final DataContext myDataContext;
  private List<ScopeDescriptor> myScopes;
  private ScopeDescriptor myScope;

  protected AbstractGotoSEContributor(@NotNull AnActionEvent event) {
    myProject = event.getRequiredData(CommonDataKeys.PROJECT);
    psiContext = event.getData(CommonDataKeys.PSI_ELEMENT);
    myDataContext = event.getDataContext();
  }

  @Override
  public @NotNull String getSearchProviderId() {
    return getClass().getSimpleName();
  }

  @Override
  public boolean isShownInSeparateTab() {
    return false;
  }

  protected abstract @NotNull FilteringGotoByModel<?> createModel(@NotNull Project project);

  /** The tab's actions: the filter's button. */
  protected <T> @NotNull List<AnAction> doGetActions(@Nullable PersistentSearchEverywhereContributorFilter<T> filter,
                                                     @Nullable Object statisticsCollector, @NotNull Runnable onChanged) {
    List<AnAction> actions = new ArrayList<>();
    if (filter != null) actions.add(new SearchEverywhereFiltersAction<>(filter, onChanged));
    return actions;
  }

  protected @NotNull List<ScopeDescriptor> createScopes() {
    List<ScopeDescriptor> scopes = new ArrayList<>();
    scopes.add(new ScopeDescriptor(GlobalSearchScope.allScope(myProject)));
    for (SearchScopeProvider provider : SearchScopeProvider.EP_NAME.getExtensionList()) {
      for (SearchScope scope : provider.getSearchScopes(myProject, myDataContext)) scopes.add(new ScopeDescriptor(scope));
    }
    return scopes;
  }

  protected @NotNull SearchScope findProjectScope(@NotNull List<ScopeDescriptor> scopeDescriptors, @NotNull SearchScope everywhereScope) {
    return GlobalSearchScope.projectScope(myProject);
  }

  protected @NotNull SearchScope findEverywhereScope(@NotNull List<ScopeDescriptor> scopeDescriptors) {
    return GlobalSearchScope.allScope(myProject);
  }

  /** The scopes the popup offers. */
  public @NotNull List<ScopeDescriptor> getSupportedScopes() {
    if (myScopes == null) myScopes = createScopes();
    return myScopes;
  }

  /** The scope searched: at first the project scope. */
  public @NotNull ScopeDescriptor getScope() {
    if (myScope == null) {
      List<ScopeDescriptor> scopes = getSupportedScopes();
      SearchScope scope = findProjectScope(scopes, findEverywhereScope(scopes));
      myScope = scopes.stream().filter(d -> d.scopeEquals(scope)).findFirst().orElse(new ScopeDescriptor(scope));
    }
    return myScope;
  }

  public void setScope(@NotNull ScopeDescriptor scope) {
    myScope = scope;
  }

  @Override
  public void fetchElements(@NotNull String pattern, @NotNull Processor<? super Object> consumer) {
    FilteringGotoByModel<?> model = createModel(myProject);
    SearchScope scope = getScope().getScope();
    model.getItemProvider(psiContext).filterElements(model, pattern, scope instanceof GlobalSearchScope global ? global : GlobalSearchScope.allScope(myProject),
                                                     consumer::process);
  }

  @Override
  public boolean processSelectedItem(@NotNull Object selected, int modifiers, @NotNull String searchText) {
    if (selected instanceof Navigatable navigatable && navigatable.canNavigate()) navigatable.navigate(true);
    return true;
  }
}
