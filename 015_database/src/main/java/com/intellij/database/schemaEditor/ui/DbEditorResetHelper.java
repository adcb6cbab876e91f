/*
 * Resets a group of editors, then keeps resetting any editors created as a side effect until a
 * round creates none. A short-lived helper subscribes to the controller's created and removed
 * events and collects new editors. It is disposed after the run, which also drops its listener.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Automatically resets newly created editors.
 */
public class DbEditorResetHelper implements Disposable {
  /**
   * Editors created since the last round; removed ones are dropped so they are not reset after
   * unregistering.
   */
  private final Set<DbEditor<?, ?>> myNewObjects = Collections.synchronizedSet(new LinkedHashSet<>());
  private final DbEditorController myController;

  private DbEditorResetHelper(@NotNull DbEditorController controller) {
    myController = controller;
    // The listener is tied to this helper's lifetime, so disposing the helper in reset
    // unsubscribes it.
    myController.getEventDispatcher().addListener(new DbEditorListener() {
      @Override public void created(@NotNull DbEditor<?, ?> editor) {
        myNewObjects.add(editor);
      }

      @Override public void removed(@NotNull DbEditor<?, ?> editor) {
        myNewObjects.remove(editor);
      }
    }, this);
  }

  @Override
  public void dispose() {
  }

  public static void resetAll(@NotNull DbEditorController controller) {
    reset(controller, ContainerUtil.newArrayList(controller.getAllEditors()));
  }

  public static void reset(@NotNull DbEditorController controller, @NotNull Iterable<DbEditor<?, ?>> editors) {
    DbEditorResetHelper helper = new DbEditorResetHelper(controller);
    try {
      helper.resetTrackingNew(editors);
    }
    finally {
      Disposer.dispose(helper);
    }
  }

  /**
   * The loop ends only when a round finds no new editors; for example, resetting A creates B,
   * round one resets B, and round two is empty and returns false.
   */
  public void resetTrackingNew(@NotNull Iterable<DbEditor<?, ?>> editors) {
    resetEditors(editors);
    while (resetNewObjects()) {}
  }

  private boolean resetNewObjects() {
    // Snapshot then remove, so editors created while resetting this batch land in the set for the
    // next round.
    List<DbEditor<?, ?>> modified = new ArrayList<>(myNewObjects);
    modified.forEach(myNewObjects::remove);
    resetEditors(modified);
    return !modified.isEmpty();
  }

  private void resetEditors(@NotNull Iterable<DbEditor<?, ?>> editors) {
    // Every editor must be registered before any is reset; one unregistered editor aborts the
    // whole batch with AssertionError.
    DbEditor<?, ?> anyUnregistered = JBIterable.from(editors).find(it -> !myController.isEditorRegistered(it));
    if (anyUnregistered != null) {
      throw new AssertionError("Told to reset unregistered editor: " + anyUnregistered);
    }
    for (DbEditor<?, ?> editor : editors) {
      // Resetting an earlier editor may unregister a later one, which is then skipped.
      if (!myController.isEditorRegistered(editor)) continue;
      editor.reset();
    }
  }
}
