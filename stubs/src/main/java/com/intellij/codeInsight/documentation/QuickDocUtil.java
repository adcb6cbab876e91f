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

  /**
   * Shows the prefix and, as the provider (run in the background) gives each further piece of the documentation to its consumer, the
   * prefix with the pieces so far, in the documentation shown while it is still the element's.
   */
  public static void updateQuickDocAsync(PsiElement element, CharSequence prefix, com.intellij.util.Consumer<com.intellij.util.Consumer<Object>> provider) {
    Project project = element.getProject();
    StringBuilder text = new StringBuilder(prefix);
    kotlinx.coroutines.BuildersKt.launch(((com.intellij.openapi.components.ComponentManagerEx)project).getCoroutineScope(),
                                         kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> {
        provider.consume(piece -> updateQuickDoc(project, element, text.append(piece).toString()));
        return kotlin.Unit.INSTANCE;
      });
  }

  /** Replaces the text of the documentation shown, if it is still the element's. */
  public static void updateQuickDoc(Project project, PsiElement element, String documentation) {
    ApplicationManager.getApplication().invokeLater(() -> {
      DocumentationComponent component = getActiveDocComponent(project);
      if (component != null && component.getElement() == element) component.setText(documentation, element);
    });
  }
}
