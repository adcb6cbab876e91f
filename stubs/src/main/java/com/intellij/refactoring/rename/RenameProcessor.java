// Stand-in for the host platform: the rename refactoring: finds the references to the elements (their processors' search), then
// renames the elements that have a name of their own (no preview or usage view here).
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.usages.UsageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RenameProcessor {
  protected final Project myProject;
  private final Map<PsiElement, String> myElements = new LinkedHashMap<>();
  private final SearchScope myScope;
  private final boolean mySearchInComments;

  public RenameProcessor(Project project, PsiElement element, String newName, SearchScope refactoringScope, boolean isSearchInComments,
                         boolean isSearchTextOccurrences) {
    myProject = project;
    myScope = refactoringScope;
    mySearchInComments = isSearchInComments;
    addElement(element, newName);
  }

  public void addElement(PsiElement element, String newName) {
    myElements.put(element, newName);
  }

  /** Finds the usages, then renames. */
  public void run() {
    execute(findUsages());
  }

  /** The references to the elements, as the elements' processors find them. */
  protected UsageInfo[] findUsages() {
    List<UsageInfo> usages = new ArrayList<>();
    for (PsiElement element : myElements.keySet()) {
      for (PsiReference reference : RenamePsiElementProcessor.forElement(element).findReferences(element, myScope, mySearchInComments)) {
        usages.add(new UsageInfo(reference));
      }
    }
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /** Renames the elements that have a name of their own. */
  protected void execute(UsageInfo[] usages) {
    myElements.forEach((element, name) -> {
      if (element instanceof PsiNamedElement named) named.setName(name);
    });
  }

  /** Adds to the view of the usages before the rename (none is shown here). */
  protected void customizeUsagesView(UsageViewDescriptor viewDescriptor, UsageView usageView) {
  }
}
