// Stand-in for the SQL language plugin: a CASE expression.
package com.intellij.sql.psi;

public class SqlCaseExpression extends SqlExpression {
  public SqlCaseExpression(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }
}
