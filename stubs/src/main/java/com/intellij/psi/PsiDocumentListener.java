// Stand-in for the host platform: hears documents get created for PSI files.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

public interface PsiDocumentListener {
  Topic<PsiDocumentListener> TOPIC = new Topic<>("PsiDocumentListener", PsiDocumentListener.class);

  void documentCreated(Document document, PsiFile psiFile, Project project);

  default void fileCreated(PsiFile file, Document document) {}
}
