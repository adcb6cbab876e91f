// Stand-in for the host platform: a console with an input editor of a language and a history viewer of its output.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface LanguageConsoleView extends ConsoleView {
  Project getProject();

  String getTitle();

  void setTitle(String title);

  PsiFile getFile();

  VirtualFile getVirtualFile();

  EditorEx getCurrentEditor();

  EditorEx getConsoleEditor();

  Document getEditorDocument();

  EditorEx getHistoryViewer();

  Language getLanguage();

  void setLanguage(Language language);

  String getPrompt();

  void setPrompt(String prompt);

  com.intellij.execution.ui.ConsoleViewContentType getPromptAttributes();

  void setPromptAttributes(com.intellij.execution.ui.ConsoleViewContentType attributes);

  void setEditable(boolean editable);

  boolean isEditable();

  void setConsoleEditorEnabled(boolean enabled);

  boolean isConsoleEditorEnabled();
}
