/*
 * Keeps a structure state's set of root nodes in step with other models in the editor and never
 * touches the element: apply and reset do nothing, and the state never differs from the element.
 * The listener from createListener adds a model as a root when it is created below this model's
 * element. The listener drops a model from the roots when it is removed. On a modification it asks
 * the RootsChecker which node is affected and whether that node still has a group. A null group
 * means the node should not be a root, and an empty group is stored as no group.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbEditorModelListener;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbStructureModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState;
import com.intellij.database.schemaEditor.ui.DbEditorUtilsKt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbStructureModelApplier<E extends BasicElement> extends DbEditorModelBase.ApplierBase<E, DbStructureModelState> {
  /**
   * Decides group membership and which node a change touches; both the listener and addRoot use
   * it.
   */
  private final RootsChecker myRootsChecker;

  public DbStructureModelApplier(@NotNull RootsChecker rootsChecker) {
    super(DbStructureModelState.ID);
    myRootsChecker = rootsChecker;
  }

  public @NotNull RootsChecker getRootsChecker() {
    return myRootsChecker;
  }

  @Override
  protected @Nullable DbEditorModelListener createListener(@NotNull DbEditorModel<E, DbStructureModelState> model) {
    return new DbEditorModelListener() {
      @Override
      public void modified(@NotNull DbEditorModel<?, ?> changedModel) {
        // Changes that affect no structure node are ignored.
        DbModelRef<?, ? extends DbStructureNodeState<?, ?>> node = myRootsChecker.getAffectedNodeByChange(changedModel);
        if (node == null) return;
        DbStructureModelState state = model.getState();
        DbEditorModelController controller = model.getController();
        String group = myRootsChecker.getRootGroup(controller, model.getIdentity(), node);
        boolean added = state.isUnderRoots(controller, node);
        // roots already match whether the node belongs to a group
        if (group != null == added) return;
        if (added) {
          // Here the group is null, so the node no longer belongs among the roots.
          state.removeRoot(node);
        }
        else {
          // Here the group is non-null; an empty group is stored as null, just as
          // StringUtil.nullize does in addRoot.
          state.addRoot(node, group.isEmpty() ? null : group);
        }
      }

      @Override
      public void created(@NotNull DbEditorModel<?, ?> addedModel) {
        addRoot(model, DbModelRef.create(addedModel));
      }

      @Override
      public void removed(@NotNull DbEditorModel<?, ?> removedModel) {
        DbStructureModelState state = model.getState();
        DbStructureNodeState<?, ?> sm = ObjectUtils.tryCast(removedModel.getState(), DbStructureNodeState.class);
        // Models without structure-node state are never added as roots, so they are skipped.
        if (sm == null) return;
        DbModelRef<?, ? extends DbStructureNodeState<?, ?>> ref = DbModelRef.create(removedModel.castState(sm));
        // Only a node that is itself in the roots is removed.
        if (!state.isInRoots(ref)) return;
        state.removeRoot(ref);
      }
    };
  }

  /**
   * Adds the model as a root only when it has structure-node state, lies below this model's
   * element according to the matcher, is not already under the roots, and gets a non-null group.
   */
  public void addRoot(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull DbModelRef<?, ?> addedModel) {
    DbStructureNodeState<?, ?> sm = ObjectUtils.tryCast(addedModel.getState(), DbStructureNodeState.class);
    if (sm == null) return;
    ElementIdentity<E> rootId = model.getIdentity();
    ElementMatcher matcher = model.getController().getMatcher();
    if (!DbEditorUtilsKt.isAncestor(matcher, rootId, addedModel.getIdentity(), false)) return;
    DbStructureModelState state = model.getState();
    DbModelRef<?, ? extends DbStructureNodeState<?, ?>> ref = addedModel.castState(sm);
    // A node already covered by the roots is not added again.
    if (state.isUnderRoots(model.getController(), ref)) {
      return;
    }
    String group = myRootsChecker.getRootGroup(model.getController(), rootId, ref);
    if (group == null) return;
    state.addRoot(ref, StringUtil.nullize(group));
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbStructureModelState> from, @NotNull DbEditorModel<E, DbStructureModelState> to) {
    super.copyState(from, to);
  }

  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull ElementOwner owner, @NotNull E e) {}

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull ElementOwner owner, @NotNull E e) {}

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, DbStructureModelState> model,
                           @NotNull ElementOwner owner,
                           @Nullable E e) {
    return isEnabledImpl(model);
  }

  @Override
  protected boolean differsFromImpl(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    // Root bookkeeping is never reported as a change to the element.
    return false;
  }

  /**
   * getRootGroup returns null when the node should not be a root, and otherwise its group, with
   * empty meaning none. getAffectedNodeByChange returns null when a changed model affects no node.
   */
  public interface RootsChecker {
    @Nullable
    String getRootGroup(@NotNull DbEditorModelController controller,
                        @NotNull ElementIdentity<?> rootId,
                        @NotNull DbModelRef<?, ? extends DbStructureNodeState<?, ?>> node);

    @Nullable
    DbModelRef<?, ? extends DbStructureNodeState<?, ?>> getAffectedNodeByChange(@NotNull DbEditorModel<?, ?> changedModel);
  }
}
