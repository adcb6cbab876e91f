// Stand-in for the SQL language plugin: makes SQL elements from text.
package com.intellij.sql.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlCodeFragment;
import com.intellij.sql.psi.SqlReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlPsiElementFactory {
  private SqlPsiElementFactory() {
  }

  /** A reference of the type (a table reference) parsed from the text in a fragment with the context; null when not a name. */
  public static @Nullable SqlReferenceExpression createReferenceFromText(@NotNull String text, @NotNull SqlLanguageDialect dialect,
                                                                         @NotNull IElementType type, @NotNull Project project,
                                                                         @Nullable PsiElement context) {
    SqlCodeFragment fragment = new SqlCodeFragment(project, "reference.sql", text, dialect, context);
    SqlReferenceExpression ref = SqlReferenceExpression.parse(text.trim(), 0, type);
    return ref == null ? null : fragment.addChild(ref);
  }
}
