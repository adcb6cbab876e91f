package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A node of the structure tree of the schema editor: an object (with its families as children) or a family (with its
 * objects as children).
 *
 * @param <E> the type of the node's own object
 * @param <C> the type of the children's objects
 */
public interface DbStructureNodeState<E extends BasicElement, C extends BasicElement> extends DbModelState {
  /** The model of the node's object; null for a family. */
  @Nullable DbModelRef<E, DbObjectModelState<E>> getObjectRef();

  @NotNull List<? extends DbModelRef<C, ? extends DbStructureNodeState<C, ?>>> getStructureChildren();
}
