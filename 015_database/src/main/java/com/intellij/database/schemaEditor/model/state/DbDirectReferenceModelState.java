/*
 * State that holds a direct reference from an edited element to a target element. It stores the
 * target's identity, a model reference to the target's structure node, and the underlying
 * BasicReference. The controller overload derives the structure reference from the target
 * identity. The three-value setter stores all three together and signals a change only when one of
 * them differs.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.schemaEditor.DbEditorElementReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbDirectReferenceModelState<T extends BasicElement> extends DbEditorModelBase.StateBase implements DbReferenceModelState<T> {
  /**
   * Identity of the referenced element; null when nothing is referenced.
   */
  private ElementIdentity<T> myTargetId;
  private BasicReference myReference;
  /**
   * Reference to the structure node model of the target, kept together with myTargetId.
   */
  private DbModelRef<T, ?> myTargetStructureRef;

  public void setTargetId(@NotNull DbEditorModelController controller, @Nullable ElementIdentity<T> targetId, @Nullable BasicReference reference) {
    // A null target gives a null structure ref; otherwise the ref wraps the controller's structure
    // node model for that target.
    setTargetId(targetId, targetId == null ? null : DbModelRef.create(controller.getStructureNodeModel(targetId)), reference);
  }

  public void setTargetId(@Nullable ElementIdentity<T> targetId,
                          @Nullable DbModelRef<T, ?> targetStructureRef,
                          @Nullable BasicReference reference) {
    // When all three values equal the current ones, the method returns before the type check and
    // without calling modified().
    if (Objects.equals(targetId, getTargetId()) &&
        Objects.equals(myReference, reference) &&
        Objects.equals(myTargetStructureRef, targetStructureRef)) return;
    // Editor element references are refused with an AssertionError, so only other BasicReference
    // kinds are stored.
    if (reference instanceof DbEditorElementReference) {
      throw new AssertionError("DbEditorElementReference should not be passed here");
    }
    myTargetId = targetId;
    myTargetStructureRef = targetStructureRef;
    myReference = reference;
    // Called once after all three fields are assigned, so listeners never see a partly updated
    // target.
    modified();
  }

  @Nullable
  @Override
  public BasicReference getActualRef() {
    return myReference;
  }

  @Nullable
  @Override
  public ElementIdentity<T> getTargetId() {
    return myTargetId;
  }
}
