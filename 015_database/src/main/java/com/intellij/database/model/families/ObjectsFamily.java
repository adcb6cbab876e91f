package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;

/** A family of objects that are not named. */
public interface ObjectsFamily<E extends BasicElement> extends Family<E> {
}
