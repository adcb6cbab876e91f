/*
 * Model state made of sub-states, exposed as model references.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.schemaEditor.model.DbModelRef;

public interface DbCompoundModelState extends DbModelState {
  Iterable<DbModelRef<?, ?>> getSubStates();
}
