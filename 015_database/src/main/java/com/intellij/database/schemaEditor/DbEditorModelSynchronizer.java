/*
 * Keeps a set of back models, reached through a model controller, in step with ElementOwner
 * instances. It records which model refs were modified and writes either those or all models to a
 * target owner. It can also reset every model from a source owner. The constructor attaches the
 * synchronizer to the editor controller's data holder under KEY. That lets getBackModelController
 * map an editor controller to the back controller. finish hands out the modified refs and clears
 * the tracker, starting a new round of tracking.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbEditorModelTracker;
import com.intellij.database.schemaEditor.model.DbModelApplyHelper;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.DbModelResetHelper;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.database.schemaEditor.ui.DbEditor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public final class DbEditorModelSynchronizer implements Disposable {
  /**
   * Key under which the synchronizer is stored in the editor controller's data holder.
   */
  private static final Key<DbEditorModelSynchronizer> KEY = Key.create("DbEditorModelSynchronizer");

  private final DbEditorModelController myModelController;
  private final DbEditorModelTracker<DbModelRef<?, ?>> myModelTracker;

  public DbEditorModelSynchronizer(@NotNull DbEditorModelController editorModelController,
                                   @NotNull DbEditorModelController modelController) {
    // Registration uses the editor controller, while every other operation works on
    // modelController, the back controller.
    KEY.set(editorModelController.getDataHolder(), this);
    myModelController = modelController;
    myModelTracker = new DbEditorModelTracker.ByRef(modelController);
    // The tracker is disposed together with this synchronizer.
    Disposer.register(this, myModelTracker);
  }

  public void addModifications(@NotNull Iterable<DbModelRef<?, ?>> refs) {
    myModelTracker.addModifications(refs);
  }

  /**
   * Returns the model controller attached by a synchronizer, if there is one.
   * @param controller model controller that may have a synchronizer attached
   * @return the synchronizer's model controller, or the given controller if none is attached
   */
  @Deprecated
  public static DbEditorModelController getBackModelController(DbEditorModelController controller) {
    DbEditorModelSynchronizer sync = KEY.get(controller.getDataHolder());
    return sync == null ? controller : sync.getModelController();
  }

  public void applyToImpl(@NotNull ElementOwner owner,
                          boolean incremental, DbModelTransactionManager.DbModelTransaction transaction) {
    // Incremental apply writes only tracked modifications; otherwise every model ref known to the
    // controller is applied.
    DbModelApplyHelper.applyRefs(myModelController, owner, getModifiedBackModels(incremental), transaction);
  }

  /**
   * Resets the back models from the source owner, or applies to the target owner the back models of the editors' models
   * together with the back models modified since the last finish.
   */
  public void synchronize(@Nullable ElementOwner from,
                          @Nullable ElementOwner to,
                          @NotNull Iterable<? extends DbEditor<?, ?>> editors,
                          @NotNull DbModelTransactionManager.DbModelTransaction transaction) {
    // Reset runs before apply, so when both owners are given the apply step works on freshly reset
    // models.
    if (from != null) resetFrom(from);
    // Without a target only the reset is done.
    if (to == null) return;
    // A linked set drops a model that is both open in an editor and tracked as modified, keeping
    // editor models first in editor order.
    Set<DbEditorModel<?, ?>> models = new LinkedHashSet<>();
    for (DbEditor<?, ?> editor : editors) {
      // Editors whose model is neither registered nor cached contribute nothing.
      DbEditorModel<?, ?> model = myModelController.resolveRegisteredOrCachedModel(editor.getModelRef().getModelIdentity());
      if (model != null) models.add(model);
    }
    for (DbEditorModel<?, ?> model : DbModelRef.resolveRefs(myModelController, myModelTracker.getModified())) models.add(model);
    DbModelApplyHelper.apply(myModelController, to, models, transaction);
  }

  public boolean hasModifications() {
    // Checks only for a first element instead of collecting the whole set.
    return myModelTracker.getModified().iterator().hasNext();
  }

  public @NotNull @Unmodifiable List<DbModelRef<?, ?>> finish(boolean incremental) {
    // The list is collected before clearing, otherwise an incremental call would return nothing.
    // For example, with two tracked refs it returns those two, and hasModifications is false
    // afterwards.
    List<DbModelRef<?, ?>> modifiedBackModels = getModifiedBackModels(incremental);
    myModelTracker.clearModified();
    return modifiedBackModels;
  }

  private @NotNull @Unmodifiable ArrayList<DbModelRef<?, ?>> getModifiedBackModels(boolean incremental) {
    // Copies into a new list so that clearing the tracker later does not change the returned refs.
    return ContainerUtil.newArrayList(incremental ? myModelTracker.getModified() : myModelController.getAllModelsRefs());
  }

  public void resetFrom(@NotNull ElementOwner owner) {
    DbModelResetHelper.resetAll(myModelController, owner);
  }

  @Override
  public void dispose() {
  }

  public @NotNull DbEditorModelController getModelController() {
    return myModelController;
  }
}
