// Stand-in for the SQL language plugin: a select statement; the parser stand-in reads its select list and from clause.
package com.intellij.sql.psi;

public class SqlSelectStatement extends SqlStatement implements SqlElement {
  public SqlSelectStatement(int startOffset, int endOffset, String text) {
    super(startOffset, endOffset, text);
  }
}
