/*
 * Registers the root of the DbSrc virtual file system as a single synthetic project library, so
 * its files are treated as library content. If the root cannot be found, no library is
 * contributed. An exclusion condition hides top-level folders that belong to other projects.
 */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DbSourceSetContributor extends AdditionalLibraryRootsProvider {
  @Nullable
  private static VirtualFile getRoot() {
    DbSrcFileSystem dbSrcFileSystem = DbSrcFileSystem.getInstance();
    return dbSrcFileSystem.findFileByPath("/");
  }

  @NotNull
  @Override
  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    VirtualFile root = getRoot();
    if (root == null) return Collections.emptyList();

    String projectId = DbSrcUtils.getProjectId(project);
    // The condition excludes direct children of the root unless their name is this project's id or
    // the id returned for a null project. For example, a folder named with another project's id is
    // excluded.
    return Collections.singletonList(SyntheticLibrary.newImmutableLibrary(
      "DbSourceSetContributor",
      Collections.singletonList(root),
      Collections.emptyList(),
      Collections.emptySet(),
      (isDir, filename, isRoot, isStrictRootChild, hasParentNotGrandparent)
        -> hasParentNotGrandparent.getAsBoolean() &&
           !filename.equals(projectId) &&
           !filename.equals(DbSrcUtils.getProjectId(null)))
    );
  }
}
