/*
 * Tells the version-control layer which data source files to leave untracked: the project's local
 * data source settings file and everything under the data source storage directory. isIgnoredFile
 * answers the question for one path, and getIgnoredFiles builds the matching ignore entries. Both
 * look up the storage directory again on each call. getIgnoredFiles adds the local settings entry
 * only for directory-based projects.
 */
package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.IgnoredBeanFactory;
import com.intellij.openapi.vcs.changes.IgnoredFileBean;
import com.intellij.openapi.vcs.changes.IgnoredFileDescriptor;
import com.intellij.openapi.vcs.changes.IgnoredFileProvider;
import com.intellij.project.ProjectKt;
import com.intellij.util.containers.ContainerUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class DataSourceStorageIgnoredFiles implements IgnoredFileProvider {

  @NlsSafe
  public static final @NlsContexts.DetailedDescription String DESCRIPTION = "Datasource local storage ignored files";

  @Override
  public boolean isIgnoredFile(@NotNull Project project, @NotNull FilePath filePath) {
    String storageDir = DataSourceStorage.getStorageDir(project);
    // The first test compares the path with the store path that the project resolves for that file
    // name. With strict set to false, isAncestor also matches the storage directory itself, not
    // just the files below it.
    return ProjectKt.isEqualToProjectFileStorePath(project, Paths.get(filePath.getPath()), "dataSources.local.xml") ||
           storageDir != null && FileUtil.isAncestor(storageDir, filePath.getPath(), false);
  }

  @Override
  public @NotNull Set<IgnoredFileDescriptor> getIgnoredFiles(@NotNull Project project) {
    // A LinkedHashSet keeps the directory entry ahead of the file entry.
    Set<IgnoredFileBean> ignored = new LinkedHashSet<>();
    String storageDir = DataSourceStorage.getStorageDir(project);
    if (storageDir != null) ignored.add(IgnoredBeanFactory.ignoreUnderDirectory(storageDir, project));
    if (ProjectKt.isDirectoryBased(project)) {
      Path dataSourcesLocalIgnore = ProjectKt.getStateStore(project).getStorageManager().expandMacro("dataSources.local.xml");
      ignored.add(IgnoredBeanFactory.ignoreFile(FileUtil.toSystemIndependentName(dataSourcesLocalIgnore.toString()), project));
    }
    // With no storage directory and a project that isn't directory-based, nothing is added and an
    // empty set is returned.
    return ContainerUtil.unmodifiableOrEmptySet(ignored);
  }

  @Override
  public @NotNull String getIgnoredGroupDescription() {
    return DESCRIPTION;
  }
}
