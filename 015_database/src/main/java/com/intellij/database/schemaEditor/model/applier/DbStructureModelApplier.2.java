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
  public interface RootsChecker {

    /**
     * Returns null when the node should not be a root; an empty string means a root with no group.
     */
    @Nullable
    String getRootGroup(@NotNull DbEditorModelController controller,
                        @NotNull ElementIdentity<?> rootId,
                        @NotNull DbModelRef<?, ? extends DbStructureNodeState<?, ?>> ref);

    @Nullable
    DbModelRef<?, ? extends DbStructureNodeState<?, ?>> getAffectedNodeByChange(@NotNull DbEditorModel<?, ?> changedModel);
  }

  private final @NotNull RootsChecker myRootsChecker;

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
        DbModelRef<?, ? extends DbStructureNodeState<?, ?>> node = myRootsChecker.getAffectedNodeByChange(changedModel);
        if (node == null) return;

        DbStructureModelState state = model.getState();
        DbEditorModelController controller = model.getController();
        String group = myRootsChecker.getRootGroup(controller, model.getIdentity(), node);

        boolean added = state.isUnderRoots(controller, node);

        // Nothing to do when root membership already agrees with the checker: a non-null group
        // with an existing root, or null with none.
        if ((group != null) == added) return;

        if (added) {
          state.removeRoot(node);
        }
        else {
          // The group is not null here because membership differs from it; empty groups are stored
          // as null, matching addRoot.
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
        // Only structure nodes can be roots; other removed models are ignored.
        DbStructureNodeState<?, ?> sm = ObjectUtils.tryCast(removedModel.getState(), DbStructureNodeState.class);
        if (sm == null) return;

        DbModelRef<?, ? extends DbStructureNodeState<?, ?>> ref = DbModelRef.create(removedModel.castState(sm));

        // Only direct roots are removed; nodes merely under a root are left alone.
        if (!state.isInRoots(ref)) return;

        state.removeRoot(ref);
      }
    };
  }

  public void addRoot(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull DbModelRef<?, ?> addedModel) {
    DbStructureNodeState<?, ?> sm = ObjectUtils.tryCast(addedModel.getState(), DbStructureNodeState.class);
    if (sm == null) return;

    ElementIdentity<E> rootId = model.getIdentity();

    ElementMatcher matcher = model.getController().getMatcher();
    // Only descendants of this model's element may become roots.
    if (!DbEditorUtilsKt.isAncestor(matcher, rootId, addedModel.getIdentity(), false)) return;

    DbStructureModelState state = model.getState();
    DbModelRef<?, ? extends DbStructureNodeState<?, ?>> ref = addedModel.castState(sm);
    // A node already covered by an existing root is not added again.
    if (state.isUnderRoots(model.getController(), ref)) return;

    String group = myRootsChecker.getRootGroup(model.getController(), rootId, ref);
    if (group == null) return;
    state.addRoot(ref, StringUtil.nullize(group));
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbStructureModelState> from, @NotNull DbEditorModel<E, DbStructureModelState> to) {
    super.copyState(from, to);
  }

  /**
   * Structure state only drives the editor tree and never writes to the element, so apply and
   * reset do nothing and differsFromImpl is always false.
   */
  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull ElementOwner owner, @Nullable E e) {
    // Enabled state ignores the element, so it holds even when no element exists yet.
    return isEnabledImpl(model);
  }

  @Override
  protected boolean differsFromImpl(@NotNull DbEditorModel<E, DbStructureModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    return false;
  }

}
