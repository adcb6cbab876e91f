// Stand-in for the host platform.
package com.intellij.psi;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.impl.DocumentMarkupModel;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;

/**
 * Pointers that survive edits. A range of a file with a document follows the document's edits (kept as a range marker);
 * a range of a file made from text stays as it was.
 */
@Service(Service.Level.PROJECT)
public final class SmartPointerManager {
  private final Project project;

  public SmartPointerManager(Project project) {
    this.project = project;
  }

  public static SmartPointerManager getInstance(Project project) {
    return project.getService(SmartPointerManager.class);
  }

  public SmartPsiFileRange createSmartPsiFileRangePointer(PsiFile file, TextRange range) {
    Document document = file.getVirtualFile() == null ? null : FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
    RangeMarker marker = document == null ? null
      : DocumentMarkupModel.forDocument(document, project, true).addRangeHighlighter(null, range.getStartOffset(), range.getEndOffset(), 0, HighlighterTargetArea.EXACT_RANGE);
    return new SmartPsiFileRange() {
      @Override
      public Segment getRange() {
        if (marker == null) return file.isValid() ? range : null;
        return marker.isValid() ? marker.getTextRange() : null;
      }

      @Override
      public PsiFile getElement() {
        com.intellij.openapi.vfs.VirtualFile vf = file.getVirtualFile();
        return vf == null ? (file.isValid() ? file : null) : PsiManager.getInstance(project).findFile(vf);
      }

      @Override
      public PsiFile getContainingFile() {
        return getElement();
      }
    };
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return new SmartPsiElementPointer<>() {
      @Override
      public E getElement() {
        return element.isValid() ? element : null;
      }

      @Override
      public PsiFile getContainingFile() {
        return element.getContainingFile();
      }
    };
  }
}
