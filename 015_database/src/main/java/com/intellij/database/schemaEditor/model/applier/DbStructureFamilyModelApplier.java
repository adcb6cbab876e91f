/*
 * Maps one family of same-kind child objects, identified by a "FAMILY_<kind>_ID" meta id, onto a
 * collection of structure-node editor models. extractObjects lists the children in display order,
 * and createModel builds and registers a node model for each one, creating a new object when no
 * identity is given. Applying reconciles the family with the edited models through the
 * sync-pending flag: markChildrenSyncPending flags every existing child, applyChild clears the
 * flag on each child it finds or creates, and removeChildrenSyncPending drops those still flagged,
 * then re-sorts the family. The family level itself never reports a difference.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.ModelUtil;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbStructureFamilyModelApplier<E extends BasicElement, C extends BasicElement>
  extends DbObjectCollectionModelApplier<E, C, DbStructureObjectModelState<C>, DbStructureFamilyModelState<C>> {

  public static boolean isFamilyId(@NotNull BasicMetaId id) {
    // Matches exactly the ids the constructor builds, so a kind named X gives "FAMILY_X_ID", for
    // which this returns true.
    return id.name.startsWith("FAMILY_") && id.name.endsWith("_ID");
  }

  private final @NotNull BasicMetaObject<C> myMeta;
  private final int myWeight;

  public DbStructureFamilyModelApplier(@NotNull BasicMetaObject<C> meta) {
    super(BasicMetaId.create("FAMILY_" + meta.kind.name() + "_ID"));
    myMeta = meta;
    // The weight is computed once, from the kind, in the constructor.
    myWeight = DbPresentationCore.getWeight(myMeta.kind, 0);
  }

  public int getWeight() {
    return myWeight;
  }

  @Override
  protected void removeChildrenSyncPending(@NotNull ElementOwner owner, @NotNull E e) {
    ModFamily<BasicModElement> family = getModFamily(e);
    if (family == null) return;

    // Iteration runs over a copy because dropping a child changes the family.
    List<BasicModElement> elements = ContainerUtil.newArrayList(family);
    for (BasicModElement c: elements) {
      if (c.isSyncPending()) {
        // A child the owner tracks is dropped through the owner; an untracked one is dropped
        // directly on the model element.
        ElementIdentity<?> identity = owner.findIdentity(c);
        if (identity != null) {
          owner.drop(identity);
        }
        else {
          c.drop();
        }
      }
    }

    family.sort();
  }

  @Override
  protected void applyChild(@NotNull ElementOwner owner, @NotNull E e, @NotNull DbModelRef<C, DbStructureObjectModelState<C>> desc) {
    C object = owner.findOrCreate(desc.getIdentity());
    // Clearing the flag keeps this child from being removed by removeChildrenSyncPending.
    if (object == null) return;
    ((BasicModElement)object).resetSyncPending();
  }

  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbStructureFamilyModelState<C>> model, @NotNull ElementOwner owner, @NotNull E e) {
    // The family has no value of its own to compare.
    return false;
  }

  @Nullable
  private ModFamily<BasicModElement> getModFamily(@NotNull E e) {
    BasicMetaObject<BasicModElement> modMeta = getMetaObject().tryCast(BasicModElement.class);
    // Returns null when the meta object cannot be cast to a modifiable element type, and both
    // sync-pending steps then do nothing.
    return modMeta == null ? null : (ModFamily<BasicModElement>)BasicMetaUtils.getFamily(e, modMeta);
  }

  @Override
  protected void markChildrenSyncPending(@NotNull ElementOwner owner, @NotNull E e) {
    ModFamily<?> family = getModFamily(e);
    if (family != null) family.markChildrenAsSyncPending();
  }

  @Override
  protected @NotNull Iterable<C> extractObjects(@NotNull DbEditorModel<E, DbStructureFamilyModelState<C>> model,
                                                @NotNull ElementOwner owner,
                                                @NotNull E e) {
    // Child ids that findOrCreate cannot resolve are dropped by filterMap, and the sorted result
    // is collected once into a list.
    JBIterable<C> iterable = owner.getChildren(model.getIdentity(), getMetaObject())
      .filterMap(cId -> owner.findOrCreate(cId))
      .sort(ModelUtil.DISPLAY_ORDER_COMPARATOR)
      .collect();
    return iterable;
  }

  @Override
  public BasicMetaObject<C> getMetaObject() {
    return myMeta;
  }

  @Override
  public @NotNull DbModelRef<C, DbStructureObjectModelState<C>> createModel(@NotNull DbEditorModel<E, DbStructureFamilyModelState<C>> model,
                                                                            @Nullable ElementIdentity<C> id) {
    if (id == null) {
      // A missing identity means a new child, so a fresh object is created before its node model
      // is built.
      id = createObject(model);
    }
    DbEditorModel<C, DbStructureObjectModelState<C>> res = model.getController().createStructureNodeModel(id);
    res.register();
    return new DbModelRef<>(res);
  }
}
