// Stand-in for the data grid platform: opens a file as a table read by a data loader (the file's text editor gives way to it); a
// file with a remembered loader opens so again.
package com.intellij.grid.scripting.impl;

import com.intellij.database.loaders.DataLoader;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScriptedTableFileEditorProvider extends WeighedFileEditorProvider {
  private static final Map<String, DataLoader<?>> LOADERS = new ConcurrentHashMap<>();

  public static void openEditor(@NotNull Project project, @NotNull VirtualFile file, @NotNull DataLoader<?> loader) {
    LOADERS.put(file.getUrl(), loader);
    FileEditorManager manager = FileEditorManager.getInstance(project);
    if (manager.isFileOpen(file)) manager.closeFile(file);
    manager.openFile(file, true);
  }

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return LOADERS.containsKey(file.getUrl());
  }

  @Override
  public boolean acceptRequiresReadAction() {
    return false;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    return new ScriptedTableFileEditor(project, file, () -> LOADERS.get(file.getUrl()));
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return "scripted-data-editor";
  }

  @Override
  public @NotNull FileEditorPolicy getPolicy() {
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
  }
}
