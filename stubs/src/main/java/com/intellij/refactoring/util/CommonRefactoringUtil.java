// Stand-in for the host platform: error hints of refactorings (shown as messages).
package com.intellij.refactoring.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

public final class CommonRefactoringUtil {
  private CommonRefactoringUtil() {}

  public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
    Messages.showErrorDialog(project, message, title);
  }
}
