// Stand-in for the SQL language plugin: an expression with its alias (expr AS name).
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public class SqlAsExpression extends SqlExpression {
  public SqlAsExpression(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }

  /** The expression the alias names. */
  public @Nullable SqlExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, SqlExpression.class);
  }
}
