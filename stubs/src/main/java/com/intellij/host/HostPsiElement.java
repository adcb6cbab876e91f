// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

/** An element of a parsed file's tree: a range of the file's text and the elements inside it. */
public class HostPsiElement implements PsiElement {
  private HostPsiElement parent;
  private final List<HostPsiElement> children = new ArrayList<>();
  private final int startOffset;
  private final int endOffset;

  public HostPsiElement(int startOffset, int endOffset) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public <T extends HostPsiElement> T addChild(T child) {
    ((HostPsiElement)child).parent = this;
    children.add(child);
    return child;
  }

  public List<HostPsiElement> getChildList() {
    return children;
  }

  @Override
  public Project getProject() {
    return getContainingFile().getProject();
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  @Override
  public PsiElement[] getChildren() {
    return children.toArray(PsiElement[]::new);
  }

  @Override
  public PsiFile getContainingFile() {
    HostPsiElement e = this;
    while (e.parent != null) e = e.parent;
    return (PsiFile)e;
  }

  @Override
  public TextRange getTextRange() {
    return new TextRange(startOffset, endOffset);
  }

  @Override
  public int getStartOffsetInParent() {
    return parent == null ? 0 : startOffset - parent.startOffset;
  }

  @Override
  public int getTextOffset() {
    return startOffset;
  }

  @Override
  public String getText() {
    return ((HostPsiFile)getContainingFile()).getFileText().substring(startOffset, endOffset);
  }

  @Override
  public PsiElement findElementAt(int offset) {
    int absolute = startOffset + offset;
    if (absolute < startOffset || absolute >= endOffset) return null;
    HostPsiElement e = this;
    outer:
    while (true) {
      for (HostPsiElement child : e.children) {
        if (child.startOffset <= absolute && absolute < child.endOffset) {
          e = child;
          continue outer;
        }
      }
      return e;
    }
  }

  @Override
  public boolean isValid() {
    return getContainingFile().isValid();
  }

  @Override
  public Language getLanguage() {
    return getContainingFile().getLanguage();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + getTextRange();
  }

  @Override
  public com.intellij.lang.ASTNode getNode() {
    return this::getElementType;
  }

  /** The type of the element in its language's grammar (null: untyped). */
  public com.intellij.psi.tree.IElementType getElementType() {
    return null;
  }
}
