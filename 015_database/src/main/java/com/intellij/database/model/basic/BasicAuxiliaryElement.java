package com.intellij.database.model.basic;

/** An element of an auxiliary object; refreshed with the auxiliary object that holds it. */
public interface BasicAuxiliaryElement extends BasicElement {
}
