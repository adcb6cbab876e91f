package com.intellij.database.schemaEditor.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;

/**
 * Applies a set of editors while guarding that none is created, removed or modified until the pass
 * ends; any such event fails with an AssertionError.
 */
public class DbEditorApplyHelper implements Disposable {
  private final DbEditorController myController;

  private DbEditorApplyHelper(@NotNull DbEditorController controller) {
    myController = controller;
    myController.getEventDispatcher().addListener(new DbEditorListener() {
      // Captured when the helper is built, so the failure points back to the apply call that was
      // running.
      private final Throwable myTrace = new Throwable("Apply trace");

      @Override
      public void created(@NotNull DbEditor<?, ?> editor) {
        fail();
      }

      @Override
      public void removed(@NotNull DbEditor<?, ?> editor) {
        fail();
      }

      @Override
      public void modified(@NotNull DbEditor<?, ?> editor) {
        fail();
      }

      private void fail() {
        throw new AssertionError("Modification happened during apply", myTrace);
      }
    }, this);
  }

  @Override
  public void dispose() {
  }

  public static void applyAll(@NotNull DbEditorController controller) {
    // The editors are copied into a new list, so the pass does not iterate the controller's live
    // collection.
    apply(controller, ContainerUtil.newArrayList(controller.getAllEditors()));
  }

  /**
   * The helper always lives only for this call; the finally block disposes it even when an editor
   * throws.
   */
  public static void apply(@NotNull DbEditorController controller, @NotNull Iterable<DbEditor<?, ?>> editors) {
    DbEditorApplyHelper helper = new DbEditorApplyHelper(controller);
    try {
      helper.applyTrackingChanges(editors);
    } finally {
      Disposer.dispose(helper);
    }
  }

  private void applyTrackingChanges(@NotNull Iterable<DbEditor<?, ?>> editors) {
    applyEditors(editors);
  }

  private void applyEditors(@NotNull Iterable<DbEditor<?, ?>> editors) {
    // Every editor is checked before any is applied, so an unregistered one aborts the pass with
    // nothing applied.
    DbEditor<?, ?> unregistered = JBIterable.from(editors).find(e -> !myController.isEditorRegistered(e));
    if (unregistered != null) {
      throw new AssertionError("Told to apply unregistered editor: " + unregistered);
    }

    for (DbEditor<?, ?> e : editors) {
      // Editors are checked again per step, and any unregistered by an earlier apply are skipped.
      if (!myController.isEditorRegistered(e)) continue;
      e.apply();
    }
  }
}
