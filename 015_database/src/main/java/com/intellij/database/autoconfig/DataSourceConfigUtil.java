/*
 * Turns detected database configurations into project data sources and keeps project storage in
 * step with a detector registry. buildDataSource uses composeUrl to derive a JDBC URL from a
 * configuration and, on success, commits name, DBMS, credentials, URL and origin through a
 * detector builder. configureDetectedDataSources matches registry sources to stored ones by name:
 * it updates matches or adds missing ones, then fires the registry callbacks. runRegistryCallbacks
 * can fire the same callbacks later for registry sources that are already stored.
 */
package com.intellij.database.autoconfig;

import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataSourceConfigUtil {
  private DataSourceConfigUtil() {
  }

  /**
   * Applies the detected data sources of the registry to the project storage: existing ones are updated
   * when {@code silentUpdate} is set, missing ones are configured when {@code silentCreate} is set.
   */
  public static void configureDetectedDataSources(@NotNull Project project,
                                                  @NotNull DataSourceRegistry registry,
                                                  final boolean silentUpdate,
                                                  final boolean silentCreate,
                                                  @Nullable DatabaseCredentials credentials) {
    final DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    // Indexes stored sources by name; the cast assumes every stored source is a DasDataSource.
    final Map<String, ? extends RawDataSource> dsByName = JBIterable.from(storage.getDataSources()).toReverseMap(s -> ((DasDataSource)s).getName());
    // Storage additions and URL changes happen inside a write action so the whole batch runs under
    // write access.
    WriteAction.run(() -> {
      for (LocalDataSource source : registry.getDataSources()) {
        final RawDataSource found = dsByName.get(source.getName());
        // A same-named stored source that is not a LocalDataSource counts as missing, so with
        // silentCreate the detected source is added beside it.
        final boolean replaceExisting = found instanceof LocalDataSource;
        if (replaceExisting && silentUpdate) {
          // Only the URL is copied into the existing source; its user, password and other settings
          // stay as they were.
          copy(source, (LocalDataSource)found);
          final DataSourceDetector.Callback callback = registry.getCallback(source);
          if (callback != null) callback.onUpdated(found);
        }
        else if (!replaceExisting && silentCreate) {
          // Copying a source onto itself leaves the URL unchanged; its only effect is to make sure
          // a driver is configured before the source is stored.
          copy(source, source);
          storage.addDataSource(source);
          // Runs after addDataSource, so the source's auth provider moves credentials from the
          // registry's store into the given credentials for a source already in storage.
          copyCredentials(source, registry.getCredentialsStore(), credentials);
          final DataSourceDetector.Callback callback = registry.getCallback(source);
          if (callback != null) callback.onCreated(source);
        }
      }
    });
  }

  /**
   * Loads the auth config of the source's provider from fromCredentials and saves it into
   * toCredentials; nothing is written when no config is loaded.
   */
  public static void copyCredentials(LocalDataSource source, DatabaseCredentials fromCredentials, DatabaseCredentials toCredentials) {
    DatabaseAuthProvider auth = DatabaseAuthProvider.get(source);
    Object config = DatabaseAuthProvider.loadAuthConfig(auth, source, fromCredentials, true);
    if (config != null) {
      DatabaseAuthProvider.saveAuthConfig(auth, source, toCredentials, config, true);
    }
  }

  public static void runRegistryCallbacks(@NotNull Project project, @NotNull DataSourceRegistry registry) {
    final DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    final Map<String, ? extends RawDataSource> dsByName = JBIterable.from(storage.getDataSources()).toReverseMap(s -> ((DasDataSource)s).getName());
    for (LocalDataSource source : registry.getDataSources()) {
      // Registry sources that were never stored get no callback.
      if (storage.getDataSourceById(source.getUniqueId()) == null) continue;
      final DataSourceDetector.Callback callback = registry.getCallback(source);
      final RawDataSource found = dsByName.get(source.getName());
      // If the name maps to the registry object itself, it was created from the registry; a
      // different LocalDataSource under that name was updated from it.
      if (Comparing.equal(found, source)) {
        if (callback != null) callback.onCreated(source);
      }
      else if (found instanceof LocalDataSource && callback != null) {
        callback.onUpdated(found);
      }
    }
  }

  private static void copy(@NotNull LocalDataSource from, @NotNull LocalDataSource to){
    to.setUrl(from.getUrl());
    // A driver is set up only when none exists, so an existing driver choice is kept.
    if (to.getDatabaseDriver() == null) to.ensureDriverConfigured();
  }

  public static void buildDataSource(@NotNull Dbms dbms,
                                     @NotNull String name,
                                     @Nullable String key,
                                     @Nullable PsiElement origin,
                                     @NotNull DataSourceConfiguration configuration,
                                     @NotNull DataSourceDetector.Builder builder) {
    // Returns without committing anything when no driver is guessed or no URL can be composed.
    DatabaseDriver driver = DbImplUtilCore.guessDatabaseDriver(dbms);
    if (driver == null) return;
    final String url = composeUrl(dbms, driver, configuration);
    if (StringUtil.isEmpty(url)) return;

    builder.withName(name)
      .withDbms(dbms)
      .withUser(configuration.getUserName())
      .withPassword(configuration.getPassword())
      .withUrl(url)
      .withOrigin(origin)
      .commit();
  }

  private static @Nullable String composeUrl(@NotNull Dbms dbms, @NotNull DatabaseDriver driver, @NotNull DataSourceConfiguration configuration) {
    final String database = configuration.getDatabase();
    // A database value is required on both the file route and the host route.
    if (database == null) return null;

    final String host = configuration.getHost();
    final String port = configuration.getPort();
    final List<StatelessJdbcUrlParser> parsers = driver.getJDBCUrlParsers();

    final Map<String, String> params = new HashMap<>();
    boolean predefinedParam = false;
    // without host and port the database is treated as a file or directory path
    if (host == null && port == null) {
      String path = database;

      path = FileUtil.toSystemIndependentName(path);
      VirtualFile file = VirtualFileManager.getInstance().refreshAndFindFileByNioPath(Paths.get(path));
      if (file == null || !file.exists()) {
        final VirtualFile root = configuration.getApplicationRoot();
        // The lookup is retried relative to the application root unless the database string
        // already starts with the root path.
        if (root != null && !database.startsWith(root.getPath())) {
          file = VirtualFileUtil.resolveFromRootOrRelative(root, database);
        }
      }
      // A parser is used as a fallback only when the driver has exactly one.
      StatelessJdbcUrlParser parser = parsers.size() == 1 ? parsers.get(0) : null;

      // A file that cannot be found leaves an empty path; empty values are later replaced by
      // parser defaults or skipped.
      path = file != null ? file.getPath() : "";
      // For example, "/data/app.h2.db" becomes "/data/app".
      if (dbms == Dbms.H2) path = StringUtil.trimEnd(path, ".h2.db");

      if (file != null && file.exists()) {
        predefinedParam = true;
        // Directories go into "path" and regular files into "file".
        params.put(file.isDirectory() ? "path" : "file", path);
      }
      else if (parser != null) {
        boolean hasFile = parser.getParameterInfo("file") != null;
        boolean hasPath = parser.getParameterInfo("path") != null;
        if (hasFile || hasPath) {
          predefinedParam = true;
          // When the parser declares both parameters, "path" is preferred.
          params.put(hasPath ? "path" : "file", path);
        }
      }
    }

    // Also reached when the file route found no usable file or parameter.
    if (!predefinedParam) {
      String h = host != null ? host : "localhost";
      if ("localhost".equals(h)) {
        h = System.getProperty("java.rmi.server.hostname", "127.0.0.1");
      }
      params.put("host", h);
      if (port != null) {
        params.put("port", port);
      }
      if (dbms == Dbms.ORACLE) {
        // Oracle names the database through the "service" parameter.
        params.put("service", database);
      }
      else {
        params.put("database", database);
      }
    }

    // Picks the first parser for which the collected parameters are valid.
    final StatelessJdbcUrlParser parser = ContainerUtil.find(parsers, p -> JdbcUrlParserUtil.areParametersValidFor(p, params));
    if (parser == null) return null;

    final JdbcUrlParser urlParser = parser.createStateful();
    // Only parameters declared by the parser are set, so extra entries in params are ignored.
    for (String name : parser.getParameterNames()) {
      String value = params.get(name);

      if (StringUtil.isEmpty(value)) value = parser.getParameterDefValue(name);
      if (StringUtil.isEmpty(value)) continue;

      urlParser.setParameter(name, value);
    }

    // Returns null when the filled-in parameters do not form a valid URL.
    return urlParser.isValid() ? urlParser.getUrlText() : null;
  }
}
