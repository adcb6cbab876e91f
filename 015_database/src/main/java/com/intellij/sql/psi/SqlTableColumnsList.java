// Stand-in for the SQL language plugin: the list of columns after a table's name.
package com.intellij.sql.psi;

public class SqlTableColumnsList extends SqlExpression {
  public SqlTableColumnsList(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }
}
