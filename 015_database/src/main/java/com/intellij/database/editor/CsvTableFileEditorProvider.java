// Stand-in for the data grid platform: opens a CSV file as a table in a format (the file's text editor gives way to it); a file
// with a remembered format opens so again.
package com.intellij.database.editor;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvFormatResolver;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

public final class CsvTableFileEditorProvider extends WeighedFileEditorProvider {
  public static void openEditor(@NotNull Project project, @NotNull VirtualFile file, @NotNull CsvFormat format) {
    CsvFormatResolver.setFormat(file, format);
    FileEditorManager manager = FileEditorManager.getInstance(project);
    if (manager.isFileOpen(file)) manager.closeFile(file);
    manager.openFile(file, true);
  }

  private static CsvFormat rememberedFormat(@NotNull Project project, @NotNull VirtualFile file) {
    return CsvFormatResolver.getFormat(project, file, false, List::of, CsvFormatResolver.FormatGetter.STATE);
  }

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return file.isInLocalFileSystem() && rememberedFormat(project, file) != null;
  }

  @Override
  public boolean acceptRequiresReadAction() {
    return false;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    return new CsvTableFileEditor(project, file, Objects.requireNonNull(rememberedFormat(project, file)));
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return "csv-data-editor";
  }

  @Override
  public @NotNull FileEditorPolicy getPolicy() {
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
  }
}
