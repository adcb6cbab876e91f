package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import org.jetbrains.annotations.NotNull;

/** Moves the state of a model that stands for several elements (a multi-selection) to and from the models of each. */
public interface DbModelMultiApplier<E extends BasicElement, S extends DbModelState> {
  void apply(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner);

  void reset(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner);

  void resolve(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner);
}
