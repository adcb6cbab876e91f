package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element of a model object: not part of a file, so it has no text; its children are those of the object. */
public class DbElementImpl extends com.intellij.openapi.util.UserDataHolderBase implements DbElement {
  private final DbDataSourceImpl myDataSource;
  private final @Nullable DbElement myParent;
  private final DasObject myDelegate;

  DbElementImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    myDataSource = dataSource;
    myParent = parent;
    myDelegate = delegate;
  }

  @Override
  public @NotNull DbDataSource getDataSource() {
    return myDataSource;
  }

  @Override
  public @NotNull Object getDelegate() {
    return myDelegate;
  }

  @Override
  public @NotNull String getName() {
    return myDelegate.getName();
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return myDelegate.getKind();
  }

  @Override
  public @Nullable String getComment() {
    return myDelegate.getComment();
  }

  @Override
  public @Nullable DbElement getParent() {
    return myParent;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    return myParent;
  }

  @Override
  public @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind) {
    return myDelegate.getDasChildren(kind).map(o -> myDataSource.element(this, o));
  }

  @Override
  public @NotNull Project getProject() {
    return myDataSource.getProject();
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return getDasChildren(null).toList().toArray(new PsiElement[0]);
  }

  @Override
  public @Nullable PsiFile getContainingFile() {
    return null;
  }

  @Override
  public @Nullable TextRange getTextRange() {
    return null;
  }

  @Override
  public int getStartOffsetInParent() {
    return -1;
  }

  @Override
  public int getTextOffset() {
    return -1;
  }

  @Override
  public @Nullable String getText() {
    return null;
  }

  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    return null;
  }

  @Override
  public boolean isValid() {
    return !getProject().isDisposed();
  }

  @Override
  public @NotNull Language getLanguage() {
    return Language.ANY;
  }

  /** Whether the other element stands for the same object of the same data source. */
  @Override
  public boolean isEquivalentTo(PsiElement another) {
    return equals(another);
  }

  /** The element's icon: a data source's is its database system's, another element's its kind's. */
  public @Nullable javax.swing.Icon getIcon(boolean open) {
    javax.swing.Icon icon = getIcon(0);
    return icon != null ? icon : DbPresentation.getIcon(getKind());
  }

  /** The element's name, as lists show it. */
  public @NotNull String getPresentableText() {
    return getName();
  }

  /** Where the element is: the names of what it is in, its data source first (none for a data source itself). */
  public @Nullable String getLocationString() {
    if (this instanceof DbDataSource) return null;
    java.util.List<String> names = new java.util.ArrayList<>();
    for (DbElement p = getParent(); p != null; p = p.getParent()) names.add(0, p.getName());
    return String.join(".", names);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DbElementImpl e && e.myDelegate.equals(myDelegate) && e.myDataSource.equals(myDataSource);
  }

  @Override
  public int hashCode() {
    return myDelegate.hashCode();
  }

  @Override
  public String toString() {
    return getKind().getPresentableName() + " " + getName();
  }
}
