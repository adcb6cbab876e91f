// Stand-in for the SQL language plugin: an expression of SQL (a value, a name, a call...); the parser stand-in reads the items of a select list as such.
package com.intellij.sql.psi;

import com.intellij.host.HostPsiElement;

public class SqlExpression extends HostPsiElement implements SqlElement {
  public SqlExpression(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }
}
