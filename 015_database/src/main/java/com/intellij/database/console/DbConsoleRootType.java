/*
 * Defines the scratch root that holds database consoles, with one directory per data source id,
 * and tells the IDE how to show each entry. Language, icon, name and visibility all come from the
 * data source DbVFSUtils finds for the file, so a file with none is hidden. getContentRootPath
 * places each id directory under this type's ScratchFileService root.
 */
package com.intellij.database.console;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.script.ScriptModelUtilCore;
import com.intellij.database.settings.QueryFileAppSettings;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.database.vfs.DbConsoleRootTypeCore;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.execution.console.ConsoleRootType;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;

import icons.DatabaseIcons;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbConsoleRootType extends ConsoleRootType implements DbConsoleRootTypeCore {
  DbConsoleRootType() {
    super("db", DatabaseBundle.message("DbConsoleRootType.database.consoles"));
  }

  public static @NotNull DbConsoleRootType getInstance() {
    return findByClass(DbConsoleRootType.class);
  }

  @Override
  public @Nullable Language substituteLanguage(@NotNull Project project, @NotNull VirtualFile file) {
    DbDataSource ds = DbVFSUtils.getDataSource(project, file);
    // With no data source there is no language. Mongo consoles get the JavaScript language, or
    // plain text when it is unavailable, and everything else gets the data source's SQL dialect.
    return ds == null ? null : DbVFSUtils.isMongo(project, file) ? ObjectUtils.notNull(ScriptModelUtilCore.getJSLanguage(), PlainTextLanguage.INSTANCE) : DbSqlUtilCore.getSqlDialect(ds);
  }

  @Override
  public @Nullable Icon substituteIcon(@NotNull Project project, @NotNull VirtualFile file) {
    DbDataSource ds = DbVFSUtils.getDataSource(project, file);
    // Only the data source's root directory gets an icon; nested directories return null and keep
    // the default.
    if (file.isDirectory() && !Comparing.equal(file, DbVFSUtils.getDataSourceRoot(file))) return null;
    return ds != null ? ds.getIcon() : DatabaseIcons.Sql;
  }

  @Override
  public @NlsSafe @Nullable String substituteName(@NotNull Project project, @NotNull VirtualFile file) {
    return substituteName(project, file, true);
  }

  @Override
  public @NlsSafe @Nullable String substituteName(@NotNull Project project, @NotNull VirtualFile file, boolean appendDataSourceName) {
    String name = file.isDirectory() ? file.getName() : file.getNameWithoutExtension();
    DbDataSource ds = DbVFSUtils.getDataSource(project, file);
    if (ds == null) return null;
    String dsId = Objects.requireNonNull(ds.getUniqueId());
    // A directory named after the data source id shows the data source's name, and any other
    // directory shows its own name.
    if (file.isDirectory()) return name.equals(dsId) ? ds.getName() : name;
    String contentRoot = getContentRootPath(dsId);
    String parentDir = PathUtil.getParentPath(file.getPath());
    // A parent directory outside the content root, compared ignoring case, contributes no relative
    // prefix.
    String relativeDir = StringUtil.startsWithIgnoreCase(parentDir, contentRoot) ? parentDir.substring(contentRoot.length()) : "";
    LocalDataSource maybeLocalDs = DbImplUtilCore.getMaybeLocalDataSource(ds);
    SearchPath searchPath = maybeLocalDs == null ? null : SearchPathStorage.getInstance(project).getSelectedSearchPath(file, maybeLocalDs);
    // Example: content root R and file R/sub/q.sql give relative dir /sub, then /sub/q, trimmed to
    // sub/q. A file directly in R gives just q.
    String relativeName = PathUtil.toSystemDependentName(StringUtil.trimStart(StringUtil.trimEnd(relativeDir + "/" + FileUtilRt.getNameWithoutExtension(file.getName()), "/"), "/"));
    return QueryFileAppSettings.getQueryFileDisplayName(relativeName, ds, searchPath);
  }

  @Override
  public boolean isIgnored(@NotNull Project project, @NotNull VirtualFile element) {
    // Files with no resolvable data source are hidden from the console tree.
    return DbVFSUtils.getDataSource(project, element) == null;
  }

  @Override
  public void registerTreeUpdater(@NotNull Project project, @NotNull Disposable disposable, @NotNull Runnable onUpdate) {
    // The connection is tied to the disposable, and any DbPsiFacade event triggers onUpdate
    // regardless of its payload.
    project.getMessageBus().connect(disposable).subscribe(DbPsiFacade.TOPIC, o -> onUpdate.run());
  }

  @Override
  public @NotNull String getEntrySeparator() {
    // Written between history entries; the leading and trailing newlines keep it on its own line.
    return "\n;-- -. . -..- - / . -. - .-. -.--\n";
  }

  @Override
  public @NotNull String getHistoryPathName(@NotNull String id) {
    return id;
  }

  @Override
  public @NotNull String getContentPathName(@NotNull String id) {
    // Editable scratches live in a subdirectory of the id directory, named by the application
    // setting, while getHistoryPathName uses the id directory itself.
    return id + "/" + QueryFileAppSettings.getInstance().getScratchesName();
  }

  @Override
  public @NotNull String getContentRootPath(@NotNull String id) {
    return ScratchFileService.getInstance().getRootPath(this) + "/" + id;
  }

  @Override
  public @NotNull String getDefaultFileExtension() {
    return "sql";
  }
}
