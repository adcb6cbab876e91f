// Stand-in for the host platform.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiTreeUtil {
  private PsiTreeUtil() {}

  /** The first direct child of the type, or null. */
  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> type) {
    if (element == null) return null;
    for (PsiElement child : element.getChildren()) {
      if (type.isInstance(child)) return type.cast(child);
    }
    return null;
  }

  /** The nearest ancestor of the type (the element itself too when not strict), below the file. */
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type, boolean strict) {
    if (element == null) return null;
    PsiElement e = strict ? element.getParent() : element;
    while (e != null && !(e instanceof PsiFile && !type.isInstance(e))) {
      if (type.isInstance(e)) return type.cast(e);
      e = e.getParent();
    }
    return null;
  }

  /** Whether the ancestor is the element's parent, or the parent's parent, ... (or the element itself unless strict). */
  /** The first leaf under the element (the element itself when it has no children). */
  public static PsiElement getDeepestFirst(PsiElement element) {
    PsiElement e = element;
    while (e.getChildren().length > 0) e = e.getChildren()[0];
    return e;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (e == ancestor) return true;
    }
    return false;
  }

  /** The outermost ancestor (the element itself counts) of the type, or null. */
  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> type) {
    T result = null;
    for (PsiElement e = element; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      if (type.isInstance(e)) result = type.cast(e);
    }
    return result;
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type) {
    return getParentOfType(element, type, true);
  }

  /** The nearest context (see PsiElement.getContext) of the type, the element itself too when not strict; null at the file. */
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> type, boolean strict) {
    if (element == null) return null;
    PsiElement e = strict ? element.getContext() : element;
    while (e != null && !(e instanceof PsiFile && !type.isInstance(e))) {
      if (type.isInstance(e)) return type.cast(e);
      e = e.getContext();
    }
    return null;
  }

  /** The nearest context of the type, the element itself left out. */
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> type) {
    return getContextOfType(element, type, true);
  }

  /** The outermost element of the type that spans the range exactly, among the elements the range's start is in; or null. */
  public static <T extends PsiElement> T findElementOfClassAtRange(PsiFile file, int startOffset, int endOffset, Class<T> type) {
    PsiElement leaf = file.findElementAt(startOffset);
    T found = null;
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      com.intellij.openapi.util.TextRange r = e.getTextRange();
      if (r.getStartOffset() != startOffset) break;
      if (r.getEndOffset() == endOffset && type.isInstance(e)) found = type.cast(e);
      if (r.getEndOffset() > endOffset) break;
    }
    return found;
  }

  /** Whether an error element (a part the parser could not read) is under the element. */
  public static boolean hasErrorElements(PsiElement element) {
    if (element instanceof com.intellij.psi.PsiErrorElement) return true;
    for (PsiElement child : element.getChildren()) {
      if (hasErrorElements(child)) return true;
    }
    return false;
  }
}
