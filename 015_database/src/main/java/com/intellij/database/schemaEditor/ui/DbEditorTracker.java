/*
 * Records which editors were created or modified since the last clear by listening to the
 * controller's events, and forgets editors once they are removed. It registers as a child
 * disposable of the controller, so it and its listener go away with the controller.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbEditorTracker implements Disposable {
  private final DbEditorController myController;
  private final Set<DbEditor<?, ?>> myModified = new LinkedHashSet<>();
  /**
   * When non-null, any created or modified event throws AssertionError with this message.
   */
  private String myAssertionOnModification;

  public DbEditorTracker(@NotNull DbEditorController controller) {
    myController = controller;
    Disposer.register(myController, this);
    myController.getEventDispatcher().addListener(new DbEditorListener() {
      @Override public void created(@NotNull DbEditor<?, ?> editor) {
        add(editor);
      }
      @Override public void modified(@NotNull DbEditor<?, ?> editor) {
        add(editor);
      }
      @Override public void removed(@NotNull DbEditor<?, ?> editor) {
        myModified.remove(editor);
      }
    }, this);
  }

  private void add(@NotNull DbEditor<?, ?> editor) {
    myModified.add(editor);
    // The editor is recorded before the assertion fires, so it still appears in getModified.
    if (myAssertionOnModification != null) {
      throw new AssertionError(myAssertionOnModification);
    }
  }

  @Override
  public void dispose() {
  }

  /**
   * Sets assertion for every editor modification.
   */
  public void setAssertionOnModification(@Nullable String assertionOnModification) {
    myAssertionOnModification = assertionOnModification;
  }

  /**
   * Live set in first-recorded order, not a copy.
   */
  public @NotNull Iterable<DbEditor<?, ?>> getModified() {
    return myModified;
  }

  public boolean hasModifications() {
    return !myModified.isEmpty();
  }

  public void clearModified() {
    myModified.clear();
  }

  /**
   * Marks every currently registered editor as modified and discards entries for anything else.
   */
  public void modifyAll() {
    myModified.clear();
    ContainerUtil.addAll(myModified, myController.getAllEditors());
  }
}
