// Stand-in for the SQL language plugin: the from clause of a query (its tables).
package com.intellij.sql.psi;

public class SqlTableExpression extends SqlExpression {
  public SqlTableExpression(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }
}
