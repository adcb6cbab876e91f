package com.intellij.database.dbimport.editor.model.state;

import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Whether a target table of the import is defined by the mappings that point to it (their sources' columns) or was
 * switched to manual mode (the user edits it); the mappings that point to it are its sources.
 */
public class DbAutoDefinitionState extends DbEditorModelBase.StateBase {
  public static final BasicMetaId ID = BasicMetaId.create("DbAutoDefinitionState");

  private boolean myInManualMode;
  private Set<ElementIdentity<?>> mySources = new LinkedHashSet<>();

  public static @Nullable DbAutoDefinitionState resolve(@NotNull DbEditorModelController controller, @Nullable ElementIdentity<?> id) {
    return controller.resolveState(id, ID, DbAutoDefinitionState.class);
  }

  public boolean isInManualMode() {
    return myInManualMode;
  }

  public void setInManualMode(boolean inManualMode) {
    if (myInManualMode == inManualMode) return;
    myInManualMode = inManualMode;
    modified();
  }

  /** The mappings whose table reference points to the table, in the order they came. */
  public @NotNull Set<ElementIdentity<?>> getAutoDefinitionSources() {
    return mySources;
  }

  public void setAutoDefinitionSources(@NotNull Set<ElementIdentity<?>> sources) {
    if (Objects.equals(mySources, sources)) return;
    mySources = sources;
    modified();
  }

  /** The mapping that defines the table: the first of its sources that the controller still holds, or null. */
  public @Nullable ElementIdentity<?> getAutoDefinitionSource(@NotNull DbEditorModelController controller) {
    return ContainerUtil.find(mySources, id -> controller.getMatcher().getParent(id) != null);
  }
}
