package com.intellij.database.model.basic;

import com.intellij.database.model.DasColumn;

/** A column of a table or a view. */
public interface BasicLikeColumn extends BasicNamedElement, DasColumn {
}
