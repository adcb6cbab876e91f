package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicNamedElement;

/** A changeable family whose elements are found by name. */
public interface ModNamingFamily<E extends BasicNamedElement> extends ModFamily<E>, NamingFamily<E> {
}
