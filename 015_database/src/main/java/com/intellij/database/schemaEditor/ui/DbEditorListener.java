/*
 * Callbacks for editor events dispatched through DbEditorController's event dispatcher; each has
 * an empty default, so subscribers override only what they need.
 */
package com.intellij.database.schemaEditor.ui;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface DbEditorListener extends EventListener {
  default void created(@NotNull DbEditor<?, ?> editor) {
  }

  default void modified(@NotNull DbEditor<?, ?> editor) {
  }

  default void removed(@NotNull DbEditor<?, ?> editor) {
  }

  default void beforeStructureChanged(@NotNull DbStructureNodeEditor<?, ?> editor) {
  }

  default void structureChanged(@NotNull DbStructureNodeEditor<?, ?> editor) {
  }
}
