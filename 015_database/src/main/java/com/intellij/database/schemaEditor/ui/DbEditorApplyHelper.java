/*
 * Applies a set of editors while treating any editor created, removed or modified event as an
 * error. A short-lived helper registers a listener on the controller's dispatcher, with itself as
 * the parent disposable. Disposing the helper in a finally block detaches that listener.
 * Registration of every editor is checked before any editor is applied.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;

public class DbEditorApplyHelper implements Disposable {
  private final DbEditorController myController;

  private DbEditorApplyHelper(@NotNull DbEditorController controller) {
    myController = controller;

    // Every callback throws AssertionError, so an apply that triggers editor events fails at once.
    myController.getEventDispatcher().addListener(new DbEditorListener() {

      // The trace is captured when the listener is created, at the start of apply, and becomes the
      // error's cause.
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
    // Iterates a new list copied from getAllEditors.
    apply(controller, ContainerUtil.newArrayList(controller.getAllEditors()));
  }

  public static void apply(@NotNull DbEditorController controller,
                           @NotNull Iterable<DbEditor<?, ?>> editors) {
    DbEditorApplyHelper helper = new DbEditorApplyHelper(controller);
    try {
      helper.applyTrackingChanges(editors);
    }
    finally {
      // Runs even if an apply throws, so the listener never outlives the call.
      Disposer.dispose(helper);
    }
  }

  private void applyTrackingChanges(@NotNull Iterable<DbEditor<?, ?>> editors) {
    applyEditors(editors);
  }

  private void applyEditors(@NotNull Iterable<DbEditor<?, ?>> editors) {
    // One unregistered editor aborts the call before any editor is applied.
    DbEditor<?,?> anyUnregistered = JBIterable.from(editors).find(editor -> !myController.isEditorRegistered(editor));
    if (anyUnregistered != null) {
      throw new AssertionError("Told to apply unregistered editor: " + anyUnregistered);
    }
    for (DbEditor<?, ?> editor : editors) {
      if (!myController.isEditorRegistered(editor)) {
        continue;
      }
      editor.apply();
    }
  }
}
