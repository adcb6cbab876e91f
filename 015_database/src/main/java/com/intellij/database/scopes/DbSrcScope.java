package com.intellij.database.scopes;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.ide.util.treeView.WeighedItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

/** The search scope of the data sources' stored object sources (the files of the source storage). */
final class DbSrcScope extends GlobalSearchScope implements WeighedItem {
  private final int myWeight;

  DbSrcScope(@NotNull Project project, int weight) {
    super(project);
    myWeight = weight;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    return DbSrcUtilsCore.isDbSrcFile(file);
  }

  @Override
  public @NotNull String getDisplayName() {
    return DatabaseBundle.message("scope.database.sources");
  }

  @Override
  public int getWeight() {
    return myWeight;
  }
}
