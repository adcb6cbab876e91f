/*
 * Tree node editor that owns an ordered list of child node editors. register and unregister
 * cascade to the children. resetImpl rebuilds the children from the state's structure children,
 * reusing existing editors by model ref. applyImpl writes a family node's children back into the
 * model as its collection. setChildren replaces the list, fires before and after structure events,
 * unregisters dropped editors, registers the new list and marks the node modified.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DbStructureNodeEditor<E extends BasicElement, S extends DbStructureNodeState<?, ?>> extends DbEditorBase<E, S> {
  /**
   * getChildren exposes this list directly. moveTo copies it before reordering and hands the
   * result back through setChildren.
   */
  private final List<DbStructureNodeEditor<?, ?>> myChildren = new ArrayList<>();

  public DbStructureNodeEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> model) {
    super(controller, model);
  }

  @Override
  public boolean register() {
    if (!super.register()) return false;
    // Children are registered only when this node's own registration succeeds.
    myChildren.forEach(DbEditor::register);
    return true;
  }

  @Override
  public boolean unregister(boolean keepModel) {
    if (!super.unregister(keepModel)) return false;
    for (DbStructureNodeEditor<?, ?> c : myChildren) c.unregister(keepModel);
    return true;
  }

  public void unregisterEditorsOnly() {
    unregister(true);
  }

  public @NotNull List<DbStructureNodeEditor<?, ?>> getChildren() {
    return myChildren;
  }

  @Override
  public boolean isEmpty() {
    return myChildren.isEmpty();
  }

  @Override
  protected void applyImpl() {
    // Only family nodes write back; object nodes apply nothing here.
    DbStructureFamilyModelState<?> ss = ObjectUtils.tryCast(getState(), DbStructureFamilyModelState.class);
    if (ss != null) applyFamily(ss);
  }

  private <T extends BasicElement> void applyFamily(@NotNull DbStructureFamilyModelState<T> ss) {
    BasicMetaObject<T> meta = ss.getMetaObject();
    // Children whose state is not an object model state are dropped. Each remaining ref is cast to
    // the family's meta object.
    List<DbModelRef<T, DbStructureObjectModelState<T>>> newStates = ContainerUtil.mapNotNull(myChildren, c -> {
      DbStructureObjectModelState<?> cs = ObjectUtils.tryCast(c.getState(), DbStructureObjectModelState.class);
      if (cs == null) return null;
      return c.getModelRef().cast(ElementIdentity.tryCast(c.getIdentity(), ss.getMetaObject()), cs.tryCast(meta));
    });
    ss.setCollection(getController().getModelController(), newStates);
  }

  @Override
  protected void resetImpl() {
    // Keyed by model ref in current child order. cache.remove lets each existing editor be reused
    // at most once, and leftovers are editors whose refs the state no longer lists.
    Map<DbModelRef<?, ?>, DbStructureNodeEditor<?, ?>> cache = new LinkedHashMap<>();
    ContainerUtil.fillMapWithValues(cache, myChildren.iterator(), DbEditor::getModelRef);
    List<? extends DbModelRef<?, ? extends DbStructureNodeState<?, ?>>> newStates = getState().getStructureChildren();
    List<DbStructureNodeEditor<?, ?>> newChildren = new ArrayList<>(newStates.size());
    for (DbModelRef<?, ? extends DbStructureNodeState<?, ?>> ref : newStates) {
      DbStructureNodeEditor<?, ?> editor = cache.remove(ref);
      if (editor == null) editor = getController().createStructureNodeEditor(ref);
      newChildren.add(editor);
    }
    for (DbStructureNodeEditor<?, ?> editor : cache.values()) {
      editor.unregister(false);
    }
    setChildren(newChildren);
  }

  public void setChildren(@NotNull List<DbStructureNodeEditor<?, ?>> newChildren) {
    // An unchanged list fires no events and does not call modified(), so a no-op reset or move
    // stays silent.
    if (myChildren.equals(newChildren)) return;
    getController().getEventDispatcher().getMulticaster().beforeStructureChanged(this);
    Set<DbStructureNodeEditor<?, ?>> toCleanup = new LinkedHashSet<>(myChildren);
    myChildren.clear();
    myChildren.addAll(newChildren);
    // Editors present in both lists are kept; only those absent from newChildren are unregistered.
    newChildren.forEach(toCleanup::remove);
    for (DbStructureNodeEditor<?, ?> editor : toCleanup) {
      editor.unregister(false);
    }
    newChildren.forEach(DbEditor::register);
    getController().getEventDispatcher().getMulticaster().structureChanged(this);
    modified();
  }

  /**
   * Intentionally empty: child state is pulled in resetImpl and pushed in applyImpl instead.
   */
  @Override
  public void updateState() {
  }
}
