package com.intellij.database.schemaEditor.model;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

/**
 * This listener is notified on changes in the model hierarchy.
 * <p>
 * An instance of listener can be added to the controller.
 */
public interface DbEditorModelListener extends EventListener {
  /**
   * Every callback defaults to a no-op, so listeners override only the events they need.
   */
  default void created(@NotNull DbEditorModel<?, ?> model) {
  }

  default void modified(@NotNull DbEditorModel<?, ?> model) {
  }

  default void removed(@NotNull DbEditorModel<?, ?> model) {
  }

  default void applied(@NotNull DbEditorModel<?, ?> model) {
  }

  /**
   * Receives an identity rather than a model.
   */
  default void forgotten(@NotNull DbModelIdentity<?, ?> modelId) {
  }
}
