// Stand-in for the SQL language plugin: expressions in parentheses: (a) or a row (a, b).
package com.intellij.sql.psi;

import java.util.ArrayList;
import java.util.List;

public class SqlParenthesizedExpression extends SqlExpression {
  public SqlParenthesizedExpression(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }

  public List<SqlExpression> getExpressionList() {
    List<SqlExpression> list = new ArrayList<>();
    for (com.intellij.host.HostPsiElement child : getChildList()) {
      if (child instanceof SqlExpression e) list.add(e);
    }
    return list;
  }
}
