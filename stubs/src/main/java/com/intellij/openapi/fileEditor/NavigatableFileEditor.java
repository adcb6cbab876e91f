// Stand-in for the host platform: a file editor that can show a navigation target.
package com.intellij.openapi.fileEditor;

import com.intellij.pom.Navigatable;

public interface NavigatableFileEditor extends FileEditor {
  boolean canNavigateTo(Navigatable navigatable);

  void navigateTo(Navigatable navigatable);
}
