// Stand-in for the host platform: a node of a tree view: a value, its children and its presentation.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Objects;

public abstract class AbstractTreeNode<T> {
  private final Project myProject;
  private T myValue;
  private AbstractTreeNode<?> myParent;
  private final PresentationData myPresentation = new PresentationData();
  /** The node's name as last set. */
  protected String myName;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  public abstract Collection<? extends AbstractTreeNode<?>> getChildren();

  /** Fills the presentation of the node (text, icon). */
  protected abstract void update(PresentationData presentation);

  public final Project getProject() {
    return myProject;
  }

  public final T getValue() {
    return myValue;
  }

  public final void setValue(T value) {
    myValue = value;
  }

  public AbstractTreeNode<?> getParent() {
    return myParent;
  }

  public void setParent(AbstractTreeNode<?> parent) {
    myParent = parent;
  }

  /** The presentation, updated. */
  public final PresentationData getPresentation() {
    update(myPresentation);
    return myPresentation;
  }

  protected PresentationData createPresentation() {
    return new PresentationData();
  }

  public void update() {
    update(myPresentation);
  }

  public boolean isAlwaysLeaf() {
    return false;
  }

  public boolean isAlwaysShowPlus() {
    return false;
  }

  public int getWeight() {
    return 30;
  }

  public String getName() {
    String text = getPresentation().getPresentableText();
    return text != null ? text : String.valueOf(myValue);
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Objects.equals(((AbstractTreeNode<?>)o).myValue, myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myValue);
  }

  @Override
  public String toString() {
    return getName();
  }
}
