/*
 * Opens an editor for database table files that belong to a local data source and persists that
 * editor's state as XML. accept requires both conditions. createEditor passes the provider itself
 * into the editor it builds. readState and writeState handle only TableFileEditorState values. Any
 * other state is skipped on write, and any failed or empty read yields the empty
 * FileEditorState.INSTANCE. The editor is placed before the default one.
 */
package com.intellij.database.editor;

import com.intellij.configurationStore.XmlSerializer;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.editors.DatabaseEditorUtil;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.serialization.SerializationException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public final class DatabaseTableFileEditorProvider extends WeighedFileEditorProvider {
  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    // A table file whose data source is not local fails this check, so it is left to other
    // providers.
    return DatabaseEditorUtil.isTableFile(file) && DbImplUtilCore.isInLocalDataSource(DbImplUtilCore.findDataSource(project, file));
  }

  @Override
  public boolean acceptRequiresReadAction() {
    return false;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    return new DatabaseTableFileEditor(project, file, this);
  }

  @Override
  public @NotNull FileEditorState readState(@NotNull Element sourceElement, @NotNull Project project, @NotNull VirtualFile file) {
    TableFileEditorState state = null;
    try {
      state = XmlSerializer.deserialize(sourceElement, TableFileEditorState.class);
    }
    catch (SerializationException ignored) {

    }
    // A SerializationException leaves state null, so unreadable stored XML gives the empty state
    // instead of an error.
    return state == null ? FileEditorState.INSTANCE : state;
  }

  @Override
  public void writeState(@NotNull FileEditorState state, @NotNull Project project, @NotNull Element targetElement) {
    if (state instanceof TableFileEditorState) {
      // Any other state, such as the FileEditorState.INSTANCE fallback from readState, writes
      // nothing into the target element.
      XmlSerializer.serializeObjectInto(state, targetElement);
    }
  }

  @Override
  public @NotNull String getEditorTypeId() {
    // The id is the fully qualified class name, so moving or renaming this class changes the id
    // that identifies this editor type.
    return getClass().getName();
  }

  @Override
  public @NotNull FileEditorPolicy getPolicy() {
    return FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR;
  }
}
