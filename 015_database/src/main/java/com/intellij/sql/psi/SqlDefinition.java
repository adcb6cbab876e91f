// Stand-in for the SQL language plugin: an element of SQL that defines an object (a table, a column...) by its name.
package com.intellij.sql.psi;

import com.intellij.psi.PsiNamedElement;

public interface SqlDefinition extends SqlElement, PsiNamedElement {
}
