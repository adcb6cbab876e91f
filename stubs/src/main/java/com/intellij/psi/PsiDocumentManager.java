// Stand-in for the host platform.
package com.intellij.psi;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The parsed file of a document: the tree PsiManager makes from the document's file. */
@Service(Service.Level.PROJECT)
public final class PsiDocumentManager {
  private final Project project;

  public PsiDocumentManager(Project project) {
    this.project = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    return project.getService(PsiDocumentManager.class);
  }

  /** The tree of the document's file, or null for a document of no file. */
  public PsiFile getPsiFile(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : PsiManager.getInstance(project).findFile(file);
  }

  /** Trees are made on request, so the tree of the document's file is the one to be had. */
  public PsiFile getCachedPsiFile(Document document) {
    return getPsiFile(document);
  }

  /** Trees are made from the current text on request, so every document is committed. */
  public boolean isCommitted(Document document) {
    return true;
  }

  /** Trees are made from the current text on request: nothing to commit. */
  public void commitAllDocuments() {
  }

  public void commitDocument(com.intellij.openapi.editor.Document document) {
  }

  public com.intellij.openapi.editor.Document getDocument(PsiFile file) {
    VirtualFile vf = file == null ? null : file.getVirtualFile();
    return vf == null ? null : FileDocumentManager.getInstance().getDocument(vf);
  }

  public com.intellij.openapi.editor.Document getLastCommittedDocument(PsiFile file) {
    return getDocument(file);
  }

  public void performWhenAllCommitted(Runnable action) {
    action.run();
  }
}
