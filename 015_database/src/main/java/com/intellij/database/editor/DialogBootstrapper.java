package com.intellij.database.editor;

import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import org.jetbrains.annotations.NotNull;

/** What an object editor dialog's model is made of: the edited element, its owner and matcher, the model controller and the editor model. */
public interface DialogBootstrapper {
  @NotNull ElementIdentity<?> getElementIdentity();

  @NotNull ElementOwner getTargetElementOwner();

  @NotNull ElementMatcher getElementMatcher();

  @NotNull DbEditorModelController getController();

  @NotNull DbEditorModel<?, ?> getModel();
}
