package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;

/** A changeable family whose elements are found by name. */
public interface ModNamingFamily<E extends BasicElement> extends ModFamily<E>, NamingFamily<E> {
}
