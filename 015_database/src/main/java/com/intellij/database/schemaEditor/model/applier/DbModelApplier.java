package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaType;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Moves an editor model's state to and from the element the model edits, found in an element owner. */
public interface DbModelApplier<E extends BasicElement, S extends DbModelState> {
  /** The property or child kind the model stands for. */
  @NotNull BasicMetaId getModelInternalKey();

  /** Resolves the model's state against the owner's element (references, defaults). */
  void resolve(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner);

  /** Enables or disables the model's state by what the owner's element allows. */
  void enable(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner);

  /** The models that are applied before this one. */
  Iterable<DbEditorModel<?, ?>> getDependencies(@NotNull DbEditorModel<E, S> model);

  /** Writes the model's state into the owner's element. */
  void apply(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner);

  /** Reads the model's state from the owner's element. */
  void reset(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner);

  /** Whether the model's state differs from the owner's element. */
  boolean differsFrom(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner);

  void copyState(@NotNull DbEditorModel<E, S> from, @NotNull DbEditorModel<E, S> to);

  /** The type of the single value the model edits, or null. */
  @Nullable BasicMetaType<?> getValueType();
}
