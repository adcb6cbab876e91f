/*
 * Defines a search scope made of the files tied to a chosen set of data sources, plus every file
 * under a given set of DDL roots. It also carries the display data that scope choosers show: a
 * name, an icon, a weight and a color. One predicate on data-source unique ids decides membership.
 * Both `contains` overloads use it, and `contains(VirtualFile)` tries several ways to turn a file
 * into a data-source id before falling back to the DDL roots.
 */
package com.intellij.database.scopes;

import com.intellij.database.console.DbConsoleRootType;
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.ide.scratch.RootType;
import com.intellij.ide.util.treeView.WeighedItem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ColoredItem;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.BadgeIconSupplier;
import com.intellij.util.containers.ContainerUtil;

import icons.DatabaseIcons;

import java.awt.Color;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbDataSourceScope extends GlobalSearchScope implements WeighedItem, ColoredItem {
  /**
   * Shared badged DBMS icon; the scopes provider takes its live-indicator variant for the
   * connected-data-sources scope.
   */
  public static final BadgeIconSupplier BADGED_DBMS = new BadgeIconSupplier(DatabaseIcons.Dbms);

  /**
   * Fixed scope ids for the all, context and connected scopes; other scopes use a group name or a
   * data-source unique id as their id.
   */
  public static final String ALL = "all";
  public static final String CONTEXT = "context";
  public static final String CONNECTED = "connected";
  private final Project myProject;
  private final String myScopeId;
  @Nls private final String myDisplayName;
  private final Icon myIcon;
  private final int myWeight;
  private final Color myColor;
  /**
   * Membership test on data-source unique ids; it is the only rule `contains(DasDataSource)`
   * applies.
   */
  private final Condition<? super String> myIdCondition;
  /**
   * DDL roots whose descendants are in scope whatever their data source; an empty set adds no
   * files.
   */
  private final Set<VirtualFile> myDdlFiles;

  public DbDataSourceScope(@NotNull Project project, @NonNls @NotNull String scopeId, @Nls @NotNull String displayName, @Nullable Icon icon,
                           int weight, @Nullable Color color, @NotNull Condition<? super String> idCondition, @NotNull Set<VirtualFile> ddlFiles) {
    super(project);
    myScopeId = scopeId;
    myDisplayName = displayName;
    myIcon = icon;
    myWeight = weight;
    myColor = color;
    myIdCondition = idCondition;
    myDdlFiles = ddlFiles;
    myProject = project;
  }

  @Override
  public String toString() {
    // Uses the scope id, so two scopes with equal ids print the same.
    return getScopeId();
  }

  public @NotNull String getScopeId() {
    return myScopeId;
  }

  /**
   * Tests the data source only by its unique id and ignores the DDL roots.
   */
  public boolean contains(DasDataSource dataSource) {
    return myIdCondition.value(dataSource.getUniqueId());
  }

  @Override
  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public @Nullable Icon getIcon() {
    return myIcon;
  }

  @Override
  public boolean isSearchInModuleContent(@NotNull Module aModule) {
    // Module content is always searched, since DDL roots and files mapped to a data source
    // can both be ordinary project files.
    return true;
  }

  @Override
  public boolean isSearchInLibraries() {
    return true;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // The checks run in order and the first one that matches returns true: a database element
    // file, then a DB source file, then a database console scratch file, then a per-file
    // data-source mapping.
    if (file instanceof DatabaseElementVirtualFileImpl && myIdCondition.value(((DatabaseElementVirtualFileImpl)file).getDataSourceId())) {
      return true;
    }

    if (DbSrcUtilsCore.isDbSrcFile(file) && myIdCondition.value(DbSrcUtilsCore.getDataSource(file))) {
      return true;
    }

    if (RootType.forFile(file) instanceof DbConsoleRootType && myIdCondition.value(DbVFSUtils.getDataSourceId(file))) {
      return true;
    }

    // Project-level assignment of a data source to an ordinary file; null means the file has no
    // mapping.
    DasDataSource ds = DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(myProject, file);
    if (ds != null && myIdCondition.value(ds.getUniqueId())) {
      return true;
    }

    // `strict` is false, so a DDL root itself also counts as inside the scope, not only its
    // descendants.
    return ContainerUtil.exists(myDdlFiles, ddlFile -> VfsUtilCore.isAncestor(ddlFile, file, false));
  }

  @Override
  public int getWeight() {
    return myWeight;
  }

  @Override
  public @Nullable Color getColor() {
    return myColor;
  }
}
