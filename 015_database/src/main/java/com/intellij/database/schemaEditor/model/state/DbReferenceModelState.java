package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReferenceId;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModelController;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base interface for states which have a unique (cross-model) identity
 */
public interface DbReferenceModelState<T extends BasicElement> extends DbModelState {
  /**
   * @return
   * target object identity, i.e. identity of parent (for child elements) or referenced (for e.g. foreign keys)
   * or null if target is not a part of the same model like the current state
   */
  @Nullable ElementIdentity<T> getTargetId();

  /**
   * @return actual reference data object, which may contain some non-public information of this state
   * that should be saved to properties
   */
  @Nullable BasicReference getActualRef();

  /**
   * Two-step lookup: finds the reference state for id and refId, then returns that state's own
   * target identity, so a child id yields its parent's identity.
   */
  static @Nullable <T extends BasicElement> ElementIdentity<T> resolveReference(@NotNull DbEditorModelController controller,
                                                                                @Nullable ElementIdentity<?> id,
                                                                                @NotNull BasicMetaReferenceId<T> refId)
  {
    DbReferenceModelState<T> refState = resolve(controller, id, refId);
    // Null when the id is null, when no state resolves, or when the target lies outside this
    // model.
    return refState == null ? null : refState.getTargetId();
  }

  static @Nullable <T extends BasicElement> DbReferenceModelState<T> resolve(@NotNull DbEditorModelController controller,
                                                                             @Nullable ElementIdentity<?> id,
                                                                             @NotNull BasicMetaReferenceId<T> refId)
  {
    // A null id short-circuits to null without asking the controller.
    return id == null ? null : controller.resolveState(id, refId, DbReferenceModelState.class);
  }
}
