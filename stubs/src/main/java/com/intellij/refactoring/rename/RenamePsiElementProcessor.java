// Stand-in for the host platform: how elements of a kind are renamed (extension point com.intellij.renamePsiElementProcessor).
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;

import java.util.Collection;

public abstract class RenamePsiElementProcessor {
  private static final ExtensionPointName<RenamePsiElementProcessor> EP_NAME = ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

  /** The processor of elements no registered one takes: named elements, renamed by their name. */
  static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
    @Override
    public boolean canProcessElement(PsiElement element) {
      return element instanceof PsiNamedElement;
    }
  };

  /** The first registered processor that takes the element, else the default one. */
  public static RenamePsiElementProcessor forElement(PsiElement element) {
    for (RenamePsiElementProcessor processor : EP_NAME.getExtensionList()) {
      if (processor.canProcessElement(element)) return processor;
    }
    return DEFAULT;
  }

  public abstract boolean canProcessElement(PsiElement element);

  public RenameDialog createRenameDialog(Project project, PsiElement element, PsiElement nameSuggestionContext, Editor editor) {
    return new RenameDialog(project, element, nameSuggestionContext, editor);
  }

  /** The element that is renamed in the element's place (the element itself), or null for none. */
  public PsiElement substituteElementToRename(PsiElement element, Editor editor) {
    return element;
  }

  /** The references to the element in the scope, which the rename changes with it. */
  public Collection<PsiReference> findReferences(PsiElement element, SearchScope searchScope, boolean searchInCommentsAndStrings) {
    return ReferencesSearch.search(element, searchScope).findAll();
  }
}
