package com.intellij.database.dbimport.editor.model.state;

// SKELETON S: class:2
// SKELETON I: setAutoName():1 getTargetId():1
public interface DbAutoReferenceModelState<T> {
}
