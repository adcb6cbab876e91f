/*
 * Gathers data source definitions reported through a fluent builder and hands them to the data
 * source manager dialog. getBuilder returns a MyBuilder whose with* calls fill a scratch
 * LocalDataSource; commit stores it, with its callback, in an insertion-ordered map and starts a
 * fresh scratch. driver(dbms) switches to a MyDriverBuilder that fills a copied driver, and
 * commitDriver registers that driver by name so a later withDriver(name) can attach it. Both
 * builders write into the registry's shared maps and credentials store, so a driver must be
 * committed before a data source refers to it by name.
 */
package com.intellij.database.autoconfig;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.access.DatabaseCredentialsUi;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseCredentialsAuthProvider;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.ui.DataSourceManagerDialog;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects detected {@link LocalDataSource data source} definitions and opens the
 * {@link com.intellij.database.view.ui.DataSourceManagerDialog data source manager dialog} with them.
 *
 * @see #getBuilder()
 * @see #showDialog()
 */
public final class DataSourceRegistry {

  private final Project myProject;
  /**
   * Insertion order keeps getDataSources and the dialog in commit order. A value is null when no
   * callback was given before commit.
   */
  private final Map<LocalDataSource, DataSourceDetector.Callback> myDataSources = new LinkedHashMap<>();
  /**
   * Keyed by driver name, so a later commitDriver with the same name replaces the earlier driver.
   */
  private final Map<String, DatabaseDriverImpl> myDrivers = new LinkedHashMap<>();
  private final DatabaseCredentials myCredentialsStore;
  /**
   * Read only in reset. getBuilder resets at once, so a change after getBuilder takes effect from
   * the scratch created by the next commit.
   */
  private boolean myImportedFlag = true;

  public DataSourceRegistry(Project project, DatabaseCredentials credentials) {
    myProject = project;
    myCredentialsStore = credentials;
  }

  public DataSourceRegistry(Project project) {
    this(project, DatabaseCredentialsUi.newUIInstance());
  }

  public void setImportedFlag(boolean flag) {
    myImportedFlag = flag;
  }

  /**
   * Each builder has its own scratch state but commits into this registry's shared maps.
   */
  public DataSourceDetector.Builder getBuilder() {
    return new MyBuilder().reset();
  }

  public boolean isEmpty() {
    return myDataSources.isEmpty();
  }

  public Collection<LocalDataSource> getDataSources() {
    // A read-only view of the live key set, so it also reflects later commits.
    return Collections.unmodifiableCollection(myDataSources.keySet());
  }

  public boolean showDialog() {
    // An empty registry reports true without opening the dialog.
    if (isEmpty()) return true;
    return DataSourceManagerDialog.showDialog(DbPsiFacade.getInstance(myProject), this);
  }

  @Nullable
  public DataSourceDetector.Callback getCallback(LocalDataSource dataSource) {
    return myDataSources.get(dataSource);
  }

  @Deprecated
  public Collection<? extends LocalDataSource> getNewDataSources() {
    if (myDataSources.isEmpty()) return Collections.emptyList();
    // drop detected data sources whose names already exist in the project storage
    MultiMap<String, LocalDataSource> map = MultiMap.createLinked();
    // Grouping by name lets one remove drop every detected source sharing a stored name. Example:
    // detected "db", "db", "x" and stored "db" leaves only "x".
    for (LocalDataSource source : myDataSources.keySet()) {
      map.putValue(source.getName(), source);
    }
    for (RawDataSource old : DataSourceStorage.getProjectStorage(myProject).getDataSources()) {
      map.remove(old.getName());
    }
    return map.values();
  }

  /**
   * Name, comment and group are not checked, so a scratch holding only a name counts as empty and
   * commit drops it.
   */
  private boolean isEmpty(@NotNull LocalDataSource dataSource) {
    return
      StringUtil.isEmptyOrSpaces(dataSource.getDriverClass()) &&
      StringUtil.isEmptyOrSpaces(dataSource.getUsername()) &&
      DatabaseAuthProvider.loadAuthConfig(DatabaseAuthProvider.get(dataSource), dataSource, myCredentialsStore, true) == null &&
      StringUtil.isEmptyOrSpaces(dataSource.getUrl()) &&
      dataSource.getDriverProperties().isEmpty();
  }

  @Override
  public String toString() {
    return "DataSourceRegistry:" + myDataSources.size();
  }

  private class MyBuilder implements DataSourceDetector.Builder {
    MyDriverBuilder driverBuilder = new MyDriverBuilder(this);
    LocalDataSource tmp;
    String authProviderId;
    DataSourceDetector.Callback callback;

    @Override
    public DataSourceDetector.Builder commit() {
      // Throws if the surrounding progress was cancelled, so nothing is stored and the scratch is
      // not reset.
      ProgressManager.checkCanceled();
      if (!isEmpty(tmp)) {
        DatabaseDriver driver = tmp.getDatabaseDriver();
        // With no driver set explicitly, one is guessed from the collected data source. If none is
        // found, the source is still stored, but without a driver.
        if (driver == null) driver = DbImplUtilCore.guessDatabaseDriver(tmp);
        if (driver != null) {
          tmp.setDatabaseDriver(driver);
          if (driver instanceof DatabaseDriverImpl) {
            ((DatabaseDriverImpl)driver).setDefaultProperties(tmp, false);
          }
          // The auth provider is applied only when a driver was resolved. Otherwise the data
          // source keeps whatever provider it had.
          if (authProviderId != null) tmp.setAuthProviderId(authProviderId);
        }
        myDataSources.put(tmp, callback);
      }
      // Reset runs whether or not the scratch was stored, so each commit starts a clean
      // definition.
      return reset();
    }

    public DataSourceDetector.Builder reset() {
      tmp = new LocalDataSource(myImportedFlag);
      authProviderId = null;
      callback = null;
      // Also discards a driver definition that was started but not committed.
      driverBuilder.paths.clear();
      driverBuilder.tmp = null;
      return this;
    }

    @Override
    public DataSourceDetector.DriverBuilder driver(@NotNull Dbms dbms) {
      DatabaseDriver baseDriver = DbImplUtilCore.guessDatabaseDriver(dbms);
      driverBuilder.paths.clear();
      // Edits go to a copy, so the shared base driver is untouched. Without a known base driver, a
      // blank driver is started.
      driverBuilder.tmp = baseDriver == null ? new DatabaseDriverImpl(null, false) : ((DatabaseDriverImpl)baseDriver).copy(null, false);
      return driverBuilder;
    }

    DataSourceDetector.Builder commitDriver() {
      // The paths are the URLs gathered by withAdditionalJar, in first-added order and without
      // duplicates.
      List<SimpleClasspathElement> cp = SimpleClasspathElementFactory
        .createElements(ArrayUtilRt.toStringArray(driverBuilder.paths));
      DatabaseDriverImpl tmp = driverBuilder.tmp;
      tmp.setAdditionalClasspathElements(cp);
      // Registered under the name current at commit: the withName value if one was given,
      // otherwise the name carried over from the copied base.
      myDrivers.put(tmp.getName(), tmp);
      driverBuilder.paths.clear();
      // The driver builder's with* calls need driver() again before use, because tmp is null from
      // here on.
      driverBuilder.tmp = null;
      return this;
    }

    @Override
    public DataSourceDetector.Builder withCallback(@NotNull DataSourceDetector.Callback callback) {
      this.callback = callback;
      return this;
    }

    @Override
    public DataSourceDetector.Builder withName(String name) {
      // Blank input is ignored rather than clearing an earlier value. The other with* setters
      // follow the same rule.
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      tmp.setName(name);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withComment(@Nullable String origin) {
      if (StringUtil.isEmptyOrSpaces(origin)) return this;
      tmp.setComment(origin);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withGroupName(@Nullable String name) {
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      tmp.setGroupName(name);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withDriverClass(String driverClass) {
      if (StringUtil.isEmptyOrSpaces(driverClass)) return this;
      tmp.setDriverClass(driverClass);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withUrl(String url) {
      if (StringUtil.isEmptyOrSpaces(url)) return this;
      tmp.setUrlSmart(url);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withUser(String keyOrValue) {
      if (StringUtil.isEmptyOrSpaces(keyOrValue)) return this;
      tmp.setUsername(keyOrValue);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withPassword(String keyOrValue, boolean useEmptyPassword) {
      // With useEmptyPassword set, a blank password is still saved as the credential.
      if (!useEmptyPassword && StringUtil.isEmptyOrSpaces(keyOrValue)) return this;
      // Defaults to "user-pass" only if no provider was chosen yet. A later withAuthProviderId
      // still overrides it.
      if (authProviderId == null) authProviderId = "user-pass";
      // The password goes into the credentials store, not into a field of the scratch data source.
      DatabaseCredentialsAuthProvider.saveCredentialsConfig(tmp, myCredentialsStore,
                                                            new DatabaseCredentialsAuthProvider.UserPassCredentials(new OneTimeString(keyOrValue)),
                                                            true);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withAuthProviderId(@Nullable String authProviderId) {
      if (authProviderId == null) return this;
      this.authProviderId = authProviderId;
      return this;
    }

    @Override
    public DataSourceDetector.Builder withDriverProperty(@Nullable String name, @Nullable String value) {
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      tmp.getDriverProperties().put(name, value);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withJdbcAdditionalProperty(@Nullable String name, @Nullable String value) {
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      // "domain-auth" is not stored as a property. parseBoolean maps "true" in any case to
      // "ms-sso", and any other value, including null, to "user-pass". It also sets password
      // storage to PERSIST.
      if ("domain-auth".equals(name)) {
        authProviderId = Boolean.parseBoolean(value) ? "ms-sso" : "user-pass";
        tmp.setPasswordStorage(LocalDataSource.Storage.PERSIST);
      }
      else {
        tmp.setAdditionalProperty(name, value);
      }
      return this;
    }

    @Override
    public DataSourceDetector.Builder withDbms(@Nullable Dbms dbms) {
      if (dbms == null) return this;
      // The guess may be null. In that case commit tries again from the data source itself.
      tmp.setDatabaseDriver(DbImplUtilCore.guessDatabaseDriver(dbms));
      return this;
    }

    @Override
    public DataSourceDetector.Builder withDriver(@Nullable String name) {
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      // Only drivers already registered through commitDriver are found. An unknown name sets no
      // driver, and commit falls back to guessing.
      tmp.setDatabaseDriver(myDrivers.get(name));
      return this;
    }

    @Override
    public DataSourceDetector.Builder withOrigin(@Nullable Object object) {
      // Only PSI elements with a backing file contribute. Their path is appended to the comment
      // after a blank line, for example "found in config" plus "/p/app.yml" becomes "found in
      // config\n\n/p/app.yml".
      VirtualFile vf = object instanceof PsiElement ? PsiUtilCore.getVirtualFile((PsiElement)object) : null;
      String url = vf == null ? null : vf.getPath();
      String comment = tmp.getComment();
      if (url != null) tmp.setComment(StringUtil.isEmpty(comment) ? url : comment + "\n\n" + url);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withVMOptions(@Nullable String vm) {
      if (StringUtil.isEmptyOrSpaces(vm)) return this;
      tmp.setVmOptions(vm);
      return this;
    }

    @Override
    public DataSourceDetector.Builder withVMEnv(@Nullable String name, @Nullable String value) {
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      tmp.getVmEnv().put(name, value);
      return this;
    }

    @Override
    public String toString() {
      // Reads the auth config back from the credentials store, so the text shows stored credential
      // data alongside name, user and URL.
      Object config = DatabaseAuthProvider.loadAuthConfig(DatabaseAuthProvider.get(tmp), tmp, myCredentialsStore, true);
      return "Builder{" + tmp.getName() + "; " + tmp.getUsername() + "@" + (config == null ? "" : config.toString()) + "; " + tmp.getUrl() + "}";
    }
  }

  /**
   * Static, so it reaches its data source builder only through the builder field. commitDriver
   * delegates there to register the driver.
   */
  private static class MyDriverBuilder implements DataSourceDetector.DriverBuilder {
    final MyBuilder builder;
    final Set<String> paths = new LinkedHashSet<>();
    /**
     * Set by MyBuilder.driver and cleared by reset and commitDriver. The setters below dereference
     * it, so they need a preceding driver() call.
     */
    DatabaseDriverImpl tmp;

    MyDriverBuilder(MyBuilder builder) {
      this.builder = builder;
    }

    @Override
    public DataSourceDetector.Builder commitDriver() {
      return builder.commitDriver();
    }

    @Override
    public DataSourceDetector.DriverBuilder withName(@Nullable String name) {
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      tmp.setName(name);
      return this;
    }

    @Override
    public DataSourceDetector.DriverBuilder withComment(@Nullable String comment) {
      if (StringUtil.isEmptyOrSpaces(comment)) return this;
      tmp.setComment(comment);
      return this;
    }

    @Override
    public DataSourceDetector.DriverBuilder withDriverClass(@Nullable String driverClass) {
      if (StringUtil.isEmptyOrSpaces(driverClass)) return this;
      tmp.setDriverClass(driverClass);
      return this;
    }

    @Override
    public DataSourceDetector.DriverBuilder withAdditionalJar(@Nullable String file) {
      if (StringUtil.isEmptyOrSpaces(file)) return this;
      // A value may hold several paths joined by the platform path separator. Pieces are trimmed,
      // empty ones are skipped, and each is stored as a URL. For example, "a.jar:b.jar" on Unix
      // adds two entries.
      for (String path : StringUtil.split(file, File.pathSeparator, true, true)) {
        paths.add(VfsUtilCore.pathToUrl(path));
      }
      return this;
    }

    @Override
    public DataSourceDetector.DriverBuilder withDriverProperty(@Nullable String name, @Nullable String value) {
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      tmp.getDriverProperties().put(name, value);
      return this;
    }

    @Override
    public DataSourceDetector.DriverBuilder withVMOptions(@Nullable String value) {
      if (StringUtil.isEmptyOrSpaces(value)) return this;
      tmp.setVmOptions(value);
      return this;
    }

    @Override
    public DataSourceDetector.DriverBuilder withVMEnv(@Nullable String name, @Nullable String value) {
      if (StringUtil.isEmptyOrSpaces(name)) return this;
      tmp.getVmEnv().put(name, value);
      return this;
    }
  }

  /**
   * Both the builders and isEmpty read and write credentials through this store.
   */
  public @NotNull DatabaseCredentials getCredentialsStore() {
    return myCredentialsStore;
  }
}
