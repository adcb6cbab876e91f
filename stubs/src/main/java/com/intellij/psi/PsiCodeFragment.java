// Stand-in for the host platform: a piece of code that is no file of the project (an expression typed in a dialog).
package com.intellij.psi;

public interface PsiCodeFragment extends PsiFile {
}
