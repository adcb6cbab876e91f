package com.intellij.database.model;

import com.intellij.psi.PsiElement;

/** A database object as a file's text declares it: a PSI element with the object's name and kind. */
public interface PsiObject extends DasObject, PsiElement {
}
