// Stand-in for the SQL language plugin: a join of tables.
package com.intellij.sql.psi;

public class SqlJoinExpression extends SqlExpression {
  public SqlJoinExpression(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }
}
