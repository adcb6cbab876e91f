// Stand-in for the SQL language plugin: a piece of SQL that is not a file (an expression, a type) with the element it is in.
package com.intellij.sql.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlCodeFragment extends SqlFile implements com.intellij.psi.PsiCodeFragment {
  private PsiElement myContext;
  private com.intellij.database.psi.DbDataSource myDataSource;

  public SqlCodeFragment(@NotNull Project project, @NotNull String name, @NotNull String text, @NotNull Language language, @Nullable PsiElement context) {
    super(project, name, text, language, new com.intellij.testFramework.LightVirtualFile(name, (com.intellij.openapi.fileTypes.FileType)null, text));
    myContext = context;
  }

  /** The data source the fragment's names are in (null: its context's). */
  public @Nullable com.intellij.database.psi.DbDataSource getDataSource() {
    return myDataSource;
  }

  public void setDataSource(@Nullable com.intellij.database.psi.DbDataSource dataSource) {
    myDataSource = dataSource;
  }

  public void setContext(@Nullable PsiElement context) {
    myContext = context;
  }

  @Override
  public PsiElement getContext() {
    return myContext;
  }
}
