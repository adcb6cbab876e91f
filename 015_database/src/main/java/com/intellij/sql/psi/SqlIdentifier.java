// Stand-in for the SQL language plugin: a name as written (of a reference's part, or an alias).
package com.intellij.sql.psi;

import com.intellij.host.HostPsiElement;

public class SqlIdentifier extends HostPsiElement implements SqlElement {
  public SqlIdentifier(int startOffset, int endOffset) {
    super(startOffset, endOffset);
  }
}
