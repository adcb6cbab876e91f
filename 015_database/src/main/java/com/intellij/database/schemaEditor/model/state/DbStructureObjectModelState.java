/*
 * Presents one database object in the schema editor's structure tree as a reference to the
 * object's own state plus a list of child "family" states, each grouping children of one meta
 * object. Lookups go through the families: getFamily finds the matching family, and
 * addChild/removeChild hand work to that family's state. register and unregister spread a
 * controller to the object ref and every family ref once the base state accepts the model. The
 * static helpers resolve states through a controller and retype refs without runtime checks.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbStructureObjectModelApplier;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbStructureObjectModelState<E extends BasicElement> extends DbEditorModelBase.StateBase implements DbStructureNodeState {
  private final DbModelRef<E, DbObjectModelState<E>> myObjectRef;
  private final List<DbModelRef<E, DbStructureFamilyModelState<?>>> myFamilies;

  public DbStructureObjectModelState(@NotNull DbModelRef<E, DbObjectModelState<E>> objectRef,
                                     @NotNull List<DbModelRef<E, DbStructureFamilyModelState<?>>> families) {
    myObjectRef = objectRef;
    myFamilies = families;
  }

  /**
   * Compares the identity's meta object by reference and returns this same instance retyped on a
   * match, or null otherwise; the cast has to go through the raw type because the two generic
   * types are unrelated.
   */
  @SuppressWarnings("unchecked")
  public <U extends BasicElement> DbStructureObjectModelState<U> tryCast(@NotNull BasicMetaObject<U> meta) {
    return myObjectRef.getIdentity().getMetaObject() == meta ? (DbStructureObjectModelState<U>)(DbStructureObjectModelState)this : null;
  }

  public @NotNull List<DbModelRef<E, DbStructureFamilyModelState<?>>> getFamilies() {
    return myFamilies;
  }

  @Override
  public @NotNull DbModelRef<E, DbObjectModelState<E>> getObjectRef() {
    return myObjectRef;
  }

  @Override
  public @NotNull List<DbModelRef<E, DbStructureFamilyModelState<?>>> getStructureChildren() {
    return myFamilies;
  }

  /**
   * If no family matches the id's meta object, nothing happens; children are matched by identity
   * reference (==), not by equals.
   */
  public <C extends BasicElement> void removeChild(@NotNull final DbEditorModelController controller, @NotNull ElementIdentity<C> id) {
    final DbModelRef<E, DbStructureFamilyModelState<C>> family = getFamily(id.getMetaObject());
    if (family != null) {
      family.getState().removeChild(controller, c -> c.getIdentity() == id);
    }
  }

  /**
   * The model is silently dropped when this object has no family for its meta object.
   */
  public <C extends BasicElement> void addChild(@NotNull DbEditorModel<C, DbStructureObjectModelState<C>> model) {
    final DbModelRef<E, DbStructureFamilyModelState<C>> family = getFamily(model.getIdentity().getMetaObject());
    if (family != null) {
      family.getState().addChild(model);
    }
  }

  /**
   * Returns the first family whose state accepts tryCast for the meta object, and castState
   * retypes the ref to that narrowed state; null if none match.
   */
  public <C extends BasicElement> @Nullable DbModelRef<E, DbStructureFamilyModelState<C>> getFamily(@NotNull BasicMetaObject<C> meta) {
    for (DbModelRef<E, DbStructureFamilyModelState<?>> family : myFamilies) {
      DbStructureFamilyModelState<C> s = family.getState().tryCast(meta);
      if (s != null) return family.castState(s);
    }
    return null;
  }

  /**
   * Matches on the meta object's kind field and returns the first family found, so with two
   * families of one kind only the earlier one is reachable here.
   */
  public @Nullable DbModelRef<E, DbStructureFamilyModelState<?>> getFamily(@NotNull ObjectKind kind) {
    for (DbModelRef<E, DbStructureFamilyModelState<?>> family : myFamilies) {
      if (family.getState().getMetaObject().kind == kind) {
        return family;
      }
    }
    return null;
  }

  @Override
  public boolean register(@NotNull DbEditorModel<?, ?> model) {
    // When the base registration returns false, the object and family refs are left untouched and
    // false is passed on.
    if (!super.register(model)) return false;
    getObjectRef().register(model.getController());
    for (DbModelRef<E, DbStructureFamilyModelState<?>> ref : getFamilies()) {
      ref.register(model.getController());
    }
    return true;
  }

  @Override
  public boolean unregister(@NotNull DbEditorModel<?, ?> model) {
    // Mirrors register: refs are unregistered only after the base state accepts the
    // unregistration.
    if (!super.unregister(model)) return false;
    getObjectRef().unregister(model.getController());
    for (DbModelRef<E, DbStructureFamilyModelState<?>> ref : getFamilies()) {
      ref.unregister(model.getController());
    }
    return true;
  }

  public static @Nullable <E extends BasicElement> DbStructureObjectModelState<E> resolve(@NotNull DbEditorModelController controller,
                                                                                          @Nullable ElementIdentity<E> id) {
    // A null id short-circuits to null; otherwise the controller looks the state up under this
    // applier's ID and class.
    return id == null ? null : controller.resolveState(id, DbStructureObjectModelApplier.ID, DbStructureObjectModelState.class);
  }

  public static @Nullable <E extends BasicElement> DbStructureFamilyModelState<E> resolve(@NotNull DbEditorModelController controller,
                                                                                          @Nullable ElementIdentity<?> id,
                                                                                          @NotNull BasicMetaObject<E> meta) {
    // Resolves the parent object state first, then its family for the meta object; a null at
    // either step gives null.
    DbStructureObjectModelState<?> parent = resolve(controller, id);
    DbModelRef<?, DbStructureFamilyModelState<E>> ref = parent == null ? null : parent.getFamily(meta);
    return ref == null ? null : ref.getState();
  }

  /**
   * Retypes the ref's element type with an unchecked cast and no runtime check, so a mismatched
   * ref only fails later when its state is used.
   */
  @Contract("null->null;!null->!null")
  public static <E extends BasicElement> DbModelRef<E, DbStructureObjectModelState<E>> fix(
    @Nullable DbModelRef<?, DbStructureObjectModelState<?>> ref
  ) {
    //noinspection unchecked
    return (DbModelRef<E, DbStructureObjectModelState<E>>)(DbModelRef)ref;
  }
}
