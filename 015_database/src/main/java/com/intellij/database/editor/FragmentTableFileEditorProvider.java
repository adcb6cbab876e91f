/*
 * Opens part of a file as table data in a split of the current editor window, and builds the
 * editor that shows it. The part is a text range read as SQL inserts, as CSV, or through a data
 * loader. Each public openFragmentEditor wraps the file and range in the matching fragment file,
 * and the private overload opens it in a split. The editor framework then calls accept, which
 * claims any TableDataFragmentFile. createEditor chooses the editor by the fragment's concrete
 * type, and the default editor is hidden for these files.
 */
package com.intellij.database.editor;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.loaders.DataLoader;
import com.intellij.database.vfs.fragment.CsvTableDataFragmentFile;
import com.intellij.database.vfs.fragment.ScriptedTableDataFragmentFile;
import com.intellij.database.vfs.fragment.SqlTableDataFragmentFile;
import com.intellij.database.vfs.fragment.TableDataFragmentFile;
import com.intellij.grid.scripting.impl.ScriptedTableFileEditor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.dialects.SqlLanguageDialect;

import org.jetbrains.annotations.NotNull;

public final class FragmentTableFileEditorProvider extends WeighedFileEditorProvider {
  /**
   * Fixed string that identifies this editor type, independent of the class name.
   */
  private static final String TYPE_ID = "table-data-fragment-editor";

  public static void openFragmentEditor(@NotNull Project project, @NotNull VirtualFile file,
                                        @NotNull TextRange range, @NotNull DataLoader loader) {
    openFragmentEditor(project, new ScriptedTableDataFragmentFile(file, range, loader));
  }

  public static void openFragmentEditor(@NotNull Project project, @NotNull VirtualFile file,
                                        @NotNull TextRange range, @NotNull CsvFormat format) {
    openFragmentEditor(project, new CsvTableDataFragmentFile(file, range, format));
  }

  public static void openFragmentEditor(@NotNull Project project, @NotNull VirtualFile file,
                                        @NotNull TextRange range, @NotNull SqlLanguageDialect dialect) {
    openFragmentEditor(project, new SqlTableDataFragmentFile(file, range, dialect));
  }

  /**
   * The fragment file is handed to the current editor window's split call rather than opened
   * through a separate call.
   */
  private static void openFragmentEditor(@NotNull Project project, @NotNull TableDataFragmentFile fragmentFile) {
    EditorWindow window = FileEditorManagerEx.getInstanceEx(project).getCurrentWindow();
    window.split(0, true, fragmentFile, true);
  }

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return file instanceof TableDataFragmentFile;
  }

  @Override
  public boolean acceptRequiresReadAction() {
    return false;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    // The cast holds because accept admits only TableDataFragmentFile instances.
    return createEditor(project, (TableDataFragmentFile)file);
  }

  private static @NotNull FileEditor createEditor(@NotNull Project project, @NotNull TableDataFragmentFile fragmentFile) {
    if (fragmentFile instanceof SqlTableDataFragmentFile sqlFile) {
      return new SqlInsertsTableFileEditor(project, sqlFile);
    }
    else if (fragmentFile instanceof CsvTableDataFragmentFile csvFile) {
      return new CsvTableFileEditor(project, csvFile);
    }
    else if (fragmentFile instanceof ScriptedTableDataFragmentFile scriptedFile) {
      // The loader is supplied through a lambda reading it from the fragment file, so the editor
      // obtains it on each call rather than holding a copy.
      return new ScriptedTableFileEditor(project, scriptedFile, () -> scriptedFile.getLoader());
    }
    else {
      // Any TableDataFragmentFile subtype without a branch above fails here, so a new fragment
      // kind needs its own case.
      throw new AssertionError(fragmentFile);
    }
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return TYPE_ID;
  }

  @Override
  public @NotNull FileEditorPolicy getPolicy() {
    // Hides the default editor for fragment files, so they are shown in this table editor.
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
  }
}
