/*
 * Keeps an element's reference to one embedded object in step with the editor model, in both
 * directions, through the single meta reference it is built with. applyIdentity turns an identity
 * from the model into a reference on the element: it clears it, stores the object inline, stores a
 * name reference, or leaves it alone. extractIdentity reads that reference back into an identity
 * for the model state. An inline reference is identified from its inline data, and any other
 * reference through DbReferenceModelApplier.identify.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.model.properties.references.BasicInlineObjectReference;
import com.intellij.database.model.properties.references.BasicNameReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbEmbeddedObjectModelState;
import com.intellij.openapi.util.Condition;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbEmbeddedRefObjectModelApplier<E extends BasicElement, T extends BasicElement> extends DbEmbeddedObjectModelApplier<E, T> {
  /**
   * Read and written on every element this applier touches; its id is also the key passed to the
   * base class and to the enabled check.
   */
  private final BasicMetaReference<E, T> myReference;

  public DbEmbeddedRefObjectModelApplier(@NotNull BasicMetaReference<E, T> reference,
                                         @NotNull Condition<DbModelRef<?, ?>> filter) {
    super(reference.getId(), filter);
    myReference = reference;
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model, @NotNull ElementOwner owner, @Nullable E e) {
    return isEnabledImpl(model, owner, e, myReference.getId());
  }

  @Override
  protected void applyIdentity(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                               @NotNull ElementOwner owner,
                               @NotNull E element,
                               @Nullable ElementIdentity<T> id) {
    // A null identity means "no target", so the reference is cleared.
    if (id == null) {
      myReference.set(element, null);
    } else {
      ElementMatcher matcher = model.getController().getMatcher();
      // findOrCreate may still return null, which is handled in the non-inline branch below.
      T obj = owner.findOrCreate(id);
      // When the matcher reports an inline meta reference for this identity, the object itself is
      // stored in the reference rather than a pointer to it.
      if (matcher.getInlineMetaRef(id) != null) {
        myReference.set(element, BasicInlineObjectReference.create(obj));
      } else {
        // The target the current reference resolves to, used to skip writes that would change
        // nothing.
        T existingObj = BasicMetaUtils.resolve(element, myReference);
        if (obj == null) {
          // ignore update if there was a reference to an existing object, and we cannot resolve it now (can happen intermittently)
          // otherwise, set an unresolvable reference (would be resolved eventually, or cause cycle resolution)
          if (existingObj != null || myReference.get(element) == null) {
            myReference.set(element, BasicNameReference.create("unknown"));
          }
        }
        else if (existingObj != obj) {
          myReference.set(element, BasicMetaUtils.createPortableReference(element, obj, myReference.getReferenceDesc(), owner.getResolveAssistant()));
        }
      }
    }
  }

  @Override
  protected @Nullable ElementIdentity<T> extractIdentity(@NotNull DbEmbeddedObjectModelState<T> state,
                                                         @NotNull ElementOwner owner,
                                                         @NotNull E element) {
    BasicReference ref = myReference.get(element);
    // Inline references carry the object, so its identity comes from that data; requireNonNull
    // throws if the data is missing.
    if (ref instanceof BasicInlineObjectReference) {
      T data = ref.getInlineData(myReference.getReferenceDesc());
      return owner.identifyInlineRef(element, myReference, Objects.requireNonNull(data));
    }

    ElementIdentity<T> targetId = ref == null ? null : DbReferenceModelApplier.identify(owner, element, myReference.getReferenceDesc(), ref);
    if (targetId != null) return targetId;

    // A reference that exists but cannot be identified maps to the state's fallback target; no
    // reference at all maps to null.
    return ref != null ? state.getFallbackTargetId() : null;
  }
}
