// Stand-in for the SQL language plugin: an element of SQL.
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

public interface SqlElement extends PsiElement {
}
