// Stand-in for the host platform: the quick documentation shown in a project.
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public final class QuickDocUtil {
  private QuickDocUtil() {}

  /** The documentation shown in the project's popup, or null when none is shown. */
  public static DocumentationComponent getActiveDocComponent(Project project) {
    return DocumentationManager.getInstance(project).getActiveComponent();
  }

  /** Replaces the text of the documentation shown, if it is still the element's. */
  public static void updateQuickDoc(Project project, PsiElement element, String documentation) {
    ApplicationManager.getApplication().invokeLater(() -> {
      DocumentationComponent component = getActiveDocComponent(project);
      if (component != null && component.getElement() == element) component.setText(documentation, element);
    });
  }
}
