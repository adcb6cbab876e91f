// Stand-in for the SQL language plugin: a BETWEEN expression.
package com.intellij.sql.psi;

public class SqlBetweenExpression extends SqlExpression {
  public SqlBetweenExpression(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }
}
