// Stand-in for the host platform: Find Usages. Its dialog offers the scopes (All Places and those of the registered search scope
// providers); the registered custom usage searchers look for the context element's usages, and those in the chosen scope (a usage
// in a file the scope holds) are listed in the Find tool window, a tab named after the element.
package com.intellij.find.actions;

import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SearchScopeProvider;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageViewManager;
import com.intellij.usages.UsageViewPresentation;
import com.intellij.usages.rules.UsageInFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public class FindUsagesAction extends AnAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && e.getData(CommonDataKeys.PSI_ELEMENT) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (project == null || element == null) return;
    List<SearchScope> scopes = new ArrayList<>();
    scopes.add(GlobalSearchScope.allScope(project));
    for (SearchScopeProvider provider : SearchScopeProvider.EP_NAME.getExtensionList()) {
      scopes.addAll(provider.getSearchScopes(project, e.getDataContext()));
    }
    JComboBox<String> scopeBox = new JComboBox<>(scopes.stream().map(s -> s == scopes.get(0) ? "All Places" : s.getDisplayName()).toArray(String[]::new));
    DialogWrapper dialog = new DialogWrapper(project) {
      {
        setTitle("Find Usages");
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        JPanel panel = new JPanel();
        panel.add(new JLabel("Scope:"));
        panel.add(scopeBox);
        return panel;
      }
    };
    if (!dialog.showAndGet()) return;
    SearchScope scope = scopes.get(Math.max(0, scopeBox.getSelectedIndex()));
    List<Usage> usages = new ArrayList<>();
    for (CustomUsageSearcher searcher : CustomUsageSearcher.EP_NAME.getExtensionList()) {
      searcher.processElementUsages(element, usage -> {
        if (!(usage instanceof UsageInFile u) || u.getFile() != null && scope.contains(u.getFile())) usages.add(usage);
        return true;
      }, new FindUsagesOptions(scope));
    }
    String name = element instanceof NavigationItem item ? item.getName() : element.toString();
    UsageTarget target = new UsageTarget() {
      @Override
      public void findUsages() {
        actionPerformed(e);
      }

      @Override
      public boolean isValid() {
        return element.isValid();
      }

      @Override
      public String getName() {
        return name;
      }

      @Override
      public ItemPresentation getPresentation() {
        return new PresentationData(name, null, null, null);
      }
    };
    UsageViewManager.getInstance(project).showUsages(new UsageTarget[]{target}, usages.toArray(new Usage[0]), new UsageViewPresentation());
  }
}
