// Stand-in for the host platform: the rename of the context's element through its rename processor's dialog.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiElementRenameHandler implements RenameHandler {
  /** Conditions that forbid the rename of an element (extension point com.intellij.vetoRenameCondition). */
  static final ExtensionPointName<Condition<PsiElement>> VETO_RENAME_CONDITION_EP = ExtensionPointName.create("com.intellij.vetoRenameCondition");

  /** The element of the context. */
  public static PsiElement getElement(DataContext dataContext) {
    return CommonDataKeys.PSI_ELEMENT.getData(dataContext);
  }

  static boolean isVetoed(PsiElement element) {
    for (Condition<PsiElement> condition : VETO_RENAME_CONDITION_EP.getExtensionList()) {
      if (condition.value(element)) return true;
    }
    return false;
  }

  @Override
  public boolean isAvailableOnDataContext(DataContext dataContext) {
    PsiElement element = getElement(dataContext);
    return element != null && !isVetoed(element) && RenamePsiElementProcessor.forElement(element).canProcessElement(element);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = getElement(dataContext);
    if (element != null) invoke(project, new PsiElement[]{element}, dataContext);
  }

  /** Shows the rename dialog of the first element's processor (for the element it substitutes). */
  @Override
  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
    if (elements.length == 0) return;
    Editor editor = dataContext == null ? null : CommonDataKeys.EDITOR.getData(dataContext);
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(elements[0]);
    PsiElement element = processor.substituteElementToRename(elements[0], editor);
    if (element == null) return;
    processor.createRenameDialog(project, element, null, editor).show();
  }
}
