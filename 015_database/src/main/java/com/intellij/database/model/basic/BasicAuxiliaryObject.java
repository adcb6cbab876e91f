package com.intellij.database.model.basic;

/** An object that serves another object of the model rather than standing alone (a fragment the introspector can refresh by itself). */
public interface BasicAuxiliaryObject extends BasicElement {
}
