/*
 * Registers a grid editor for database family files. accept selects files by the family check, and
 * createEditor builds a DasGridFileEditor that is placed ahead of the platform's default editor.
 */
package com.intellij.database.editor;

import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.view.editors.DatabaseEditorUtil;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

final class DasGridFileEditorProvider extends WeighedFileEditorProvider {
  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return DatabaseEditorUtil.isFamilyFile(file);
  }

  @Override
  public boolean acceptRequiresReadAction() {
    // Lets the platform call accept without holding a read lock.
    return false;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    // The cast relies on accept admitting only DatabaseElementVirtualFileImpl files; any other
    // file throws ClassCastException here.
    return new DasGridFileEditor(project, (DatabaseElementVirtualFileImpl)file);
  }

  @Override
  public @NotNull String getEditorTypeId() {
    // The class name serves as the editor type id, so renaming or moving the class changes the id.
    return getClass().getName();
  }

  @Override
  public @NotNull FileEditorPolicy getPolicy() {
    return FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR;
  }
}
