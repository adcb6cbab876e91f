package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A database object as the program's elements see it: a data source or an object of its model, with its data source. */
public interface DbElement extends PsiElement, DasObject, com.intellij.openapi.util.UserDataHolder, com.intellij.navigation.NavigationItem {
  @NotNull DbDataSource getDataSource();

  /** What the element stands for: a model object, or (for a data source) the data source itself. */
  @NotNull Object getDelegate();

  @Override
  @Nullable DbElement getParent();

  /** The database system of the element's data source. */
  default @NotNull com.intellij.database.Dbms getDbms() {
    return getDataSource().getDbms();
  }

  /** Whether the element may be changed: it is not in a read-only data source. */
  /** Whether the name is to be taken as written (see {@link com.intellij.database.util.DbSqlUtilCore#isQuoted}). */
  default boolean isQuoted() {
    return com.intellij.database.util.DbSqlUtilCore.isQuoted(this);
  }

  default boolean isWritable() {
    return !(getDataSource().getDelegate() instanceof com.intellij.database.dataSource.LocalDataSource local && local.isReadOnly());
  }

  /** The file the element's editor opens (a table's data, say), or null. */
  default com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return com.intellij.database.vfs.DatabaseElementVirtualFileImpl.findFile(this, false);
  }

  @Override
  @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind);

  /** The icon of the element's kind. */
  default @Nullable javax.swing.Icon getIcon() {
    return DbPresentation.getIcon(getKind());
  }

  /** The element as lists show it: its name and its kind's icon. */
  @Override
  default @Nullable com.intellij.navigation.ItemPresentation getPresentation() {
    return new com.intellij.ide.projectView.PresentationData(getName(), null, DbPresentation.getIcon(getKind()), null);
  }

  /** Opens the element's editor (its data, or its list of children). */
  @Override
  default void navigate(boolean requestFocus) {
    com.intellij.openapi.vfs.VirtualFile file = getVirtualFile();
    if (file != null) com.intellij.openapi.fileEditor.FileEditorManager.getInstance(getProject()).openFile(file, requestFocus);
  }

  @Override
  default boolean canNavigate() {
    return getVirtualFile() != null;
  }

  /** Whether the element has a source to go to (the data source itself has none). */
  @Override
  default boolean canNavigateToSource() {
    return com.intellij.database.util.DbTargetUtil.getContainingFile(this, false) != null;
  }
}
