/*
 * Colors editor tabs and project-view entries with the effective data-source color from
 * DatabaseColorManager. Tab coloring depends only on the editor-tab color setting. Project-view
 * coloring needs the explorer color setting, plus, for files that are not consoles, the query-file
 * setting to use data-source colors in the files tree. As a DumbAware provider it also runs during
 * indexing.
 */
package com.intellij.database.view;

import com.intellij.database.explorer.ColorBunch;
import com.intellij.database.settings.QueryFileAppSettings;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.openapi.fileEditor.impl.EditorTabColorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DatabaseEditorTabColorProvider implements EditorTabColorProvider, DumbAware {

  @Override
  public @Nullable Color getEditorTabColor(@NotNull Project project, @NotNull VirtualFile file) {
    ColorBunch colorBunch = DatabaseColorManager.useColorsInEditorTabs(project)
                            ? DatabaseColorManager.getEffectiveColorBunch(project, file) : null;
    return colorBunch != null ? colorBunch.getFileColor() : null;
  }

  @Override
  public @Nullable Color getProjectViewColor(@NotNull Project project, @NotNull VirtualFile file) {
    if (!DatabaseColorManager.useColorsInDatabaseExplorer(project)) return null;
    // Console files always get the color here. Other files get it only when the query-file setting
    // is enabled.
    if (!DbVFSUtils.isConsoleFile(file) && !QueryFileAppSettings.getInstance().getUseDataSourceColorInFilesTree()) return null;
    ColorBunch colorBunch = DatabaseColorManager.getEffectiveColorBunch(project, file);
    return colorBunch != null ? colorBunch.getFileColor() : null;
  }
}
