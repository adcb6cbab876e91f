package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;

/** A changeable named family whose elements keep their positions (such as columns). */
public interface ModPositioningNamingFamily<E extends BasicElement> extends ModNamingFamily<E> {
}
