/*
 * Holds one family of structure objects of a single bound meta object as an ordered collection of
 * child object states, and links that family into the editor's structure tree. Replacing the
 * collection first writes each child's 1-based list index into its POSITION property state, then
 * passes the list to the base collection logic. Dropping a child also marks its resolved object
 * model as dropped before the base drop runs. Static helpers walk upward: a family resolves to the
 * structure node stored under its own identity, and an object resolves through the matcher's
 * parent identity to that parent's family for the object's meta object.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.ContextMetaObjectFactory;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents family of structure objects. Setting the collection renumbers the objects' positions
 * to follow the list order.
 *
 * @param <C> type of objects in the family
 * @see DbObjectCollectionModelState
 */
public class DbStructureFamilyModelState<C extends BasicElement> extends DbObjectCollectionModelState<C, DbStructureObjectModelState<C>>
  implements DbStructureNodeState<BasicElement, C> {

  /**
   * Meta object of the children this family holds; tryCast compares against it by reference.
   */
  private final BasicMetaObject<C> myMetaObject;

  public DbStructureFamilyModelState(@NotNull BasicMetaObject<C> meta) {
    // Checked before storing, so a family is only built from a meta object that passes this
    // assertion.
    ContextMetaObjectFactory.assertBound(meta);
    myMetaObject = meta;
  }

  /**
   * Returns the first ref whose state is a single-value state and whose internal key is the same
   * property id instance (reference comparison, not equals); null if nothing matches or the
   * iterable is empty.
   */
  public static <T> DbSingleValueModelState<T> findPropModel(Iterable<? extends DbModelRef<?, ?>> states, BasicMetaPropertyId<T> propId) {
    for (DbModelRef<?, ?> ref : states) {
      DbSingleValueModelState<T> propState = ObjectUtils.tryCast(ref.getState(), DbSingleValueModelState.class);
      if (propState != null && ref.getModelInternalKey() == propId) {
        return propState;
      }
    }
    return null;
  }

  @Override
  public void setCollection(@NotNull DbEditorModelController controller,
                            @NotNull List<DbModelRef<C, DbStructureObjectModelState<C>>> col) {
    // positions are 1-based and follow the list order
    for (int i = 0; i < col.size(); i++) {
      DbModelRef<C, DbStructureObjectModelState<C>> sub = col.get(i);
      // Searches the child's object sub-states for its POSITION property; a child without one is
      // skipped but keeps its slot, so of three children where the second lacks POSITION, the
      // others get 1 and 3.
      DbSingleValueModelState<Short> propState = findPropModel(sub.getState().getObjectRef().getState().getSubStates(),
                                                               BasicModArrangedElement.POSITION);
      if (propState != null) {
        // The short cast wraps for list indices past Short.MAX_VALUE - 1.
        propState.setValue((short)(i + 1));
      }
    }
    // Positions are written before the base call, so the stored children already carry their new
    // numbers.
    super.setCollection(controller, col);
  }

  @Override
  protected void doDropChild(@NotNull DbEditorModelController controller, @NotNull DbModelRef<C, DbStructureObjectModelState<C>> c) {
    // Resolving through the controller gives the editable object model, which is flagged dropped
    // alongside removal of the child ref.
    DbEditorModel<C, DbObjectModelState<C>> objModel = c.getState().getObjectRef().resolve(controller);
    objModel.getState().setDropped(true);
    super.doDropChild(controller, c);
  }

  @NotNull
  public BasicMetaObject<C> getMetaObject() {
    return myMetaObject;
  }

  @Nullable
  @Override
  public DbModelRef<BasicElement, DbObjectModelState<BasicElement>> getObjectRef() {
    // A family has no object of its own; its owner is reached through getParentObjectNode.
    return null;
  }

  @NotNull
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public List<DbModelRef<C, ? extends DbStructureNodeState<C, ?>>> getStructureChildren() {
    // Raw cast exposes the collection list itself as the structure children, whose elements are
    // structure object refs.
    return (List)getCollection();
  }

  /**
   * Returns this family retyped to E only when meta is the very instance it was built with;
   * otherwise null.
   */
  @Nullable
  public <E extends BasicElement> DbStructureFamilyModelState<E> tryCast(@NotNull BasicMetaObject<E> meta) {
    //noinspection unchecked
    return getMetaObject() == meta ? (DbStructureFamilyModelState<E>)this : null;
  }

  @Nullable
  public static <S extends DbStructureNodeState<?, ?>>
  DbModelRef<?, DbStructureNodeState<?, ?>> getParentStructureNode(@NotNull DbEditorModelController controller,
                                                                   @Nullable DbModelRef<?, S> mm) {
    // Dispatches on the runtime state type: family refs go up to an object node, object refs up to
    // a family; null input or any other state type gives null.
    if (mm != null) {
      DbStructureFamilyModelState<?> family = ObjectUtils.tryCast(mm.getState(), DbStructureFamilyModelState.class);
      if (family != null) {
        //noinspection unchecked,rawtypes
        return getParentObjectNode(controller, (DbModelRef)mm.castState(family));
      }
      DbStructureObjectModelState<?> object = ObjectUtils.tryCast(mm.getState(), DbStructureObjectModelState.class);
      if (object != null) {
        //noinspection unchecked,rawtypes
        return getParentFamilyNode(controller, (DbModelRef)mm.castState(object));
      }
    }
    return null;
  }

  @Nullable
  public static <P extends BasicElement, S extends DbStructureFamilyModelState<?>>
  DbModelRef<P, DbStructureObjectModelState<P>> getParentObjectNode(@NotNull DbEditorModelController controller,
                                                                    @NotNull DbModelRef<P, S> mm) {
    ElementIdentity<P> identity = mm.getIdentity();
    // Wraps the structure node model registered under the family ref's own identity.
    return DbModelRef.create(controller.getStructureNodeModel(identity));
  }

  @Nullable
  public static <E extends BasicElement, S extends DbStructureObjectModelState<E>>
  DbModelRef<?, DbStructureFamilyModelState<E>> getParentFamilyNode(@NotNull DbEditorModelController controller,
                                                                    @NotNull DbModelRef<E, S> mm) {
    ElementIdentity<E> identity = mm.getIdentity();
    ElementIdentity<?> parentId = controller.getMatcher().getParent(identity);
    // An identity the matcher gives no parent for has no parent family.
    if (parentId == null) return null;
    DbEditorModel<?, ? extends DbStructureObjectModelState<?>> pState =
      controller.getStructureNodeModel(parentId);
    // Also null when the controller has no structure node model for the parent identity.
    return pState == null ? null : pState.getState().getFamily(identity.getMetaObject());
  }
}
