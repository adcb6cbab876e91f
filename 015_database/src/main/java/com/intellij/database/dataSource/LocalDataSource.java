package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A data source the program connects to by JDBC: the driver, the URL, the user, the connection options, and the model
 * that introspection last built of the database.
 */
public class LocalDataSource extends AbstractDataSource implements RawDataSource, DatabaseConnectionConfig, com.intellij.database.model.RawConnectionConfig {
  /** Additional property: the user name. */
  public static final String USER_PROPERTY = "user";
  /** Additional property: where the password is kept ({@link Storage}). */
  public static final String PASSWORD_STORAGE_PROPERTY = "password.storage";

  /** Where the password is kept: in the credential store, for the session only, or nowhere (asked each time). */
  public enum Storage { PERSIST, SESSION, NEVER }

  private @Nullable DatabaseDriver myDriver;
  private @Nullable String myDriverClass;
  private @Nullable String myUrl;
  private @Nullable String myAuthProviderId;
  private boolean myReadOnly;
  private boolean myAutoCommit = true;
  private boolean myAutoSynchronize = true;
  private boolean myCheckOutdated = true;
  private boolean myImported;
  private boolean myConfiguredByUrl;
  private boolean myTemporary;
  private boolean myKeepAlive;
  private int myKeepAliveTimeout = 300;
  private boolean myAutoClose;
  private int myAutoCloseTimeout;
  private int myTxIsolation = -1;
  private @Nullable String myInitScript;
  private @Nullable String myTimeZone;
  private @Nullable String myVmOptions;
  private @Nullable String myCodeStyleName;
  private @Nullable String myWorkingDir;
  private @Nullable String myObjectPattern;
  private final Map<String, String> myDriverProperties = new LinkedHashMap<>();
  private final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();
  private final Map<String, String> myVmEnv = new LinkedHashMap<>();
  private final Map<String, String> myLayoutConfigurations = new LinkedHashMap<>();
  private final Map<com.intellij.database.util.ObjectPath, String> myLinkedDataSourceIds = new LinkedHashMap<>();
  private final DataSourceInfo myInfo = new DataSourceInfo();
  private @Nullable com.intellij.openapi.util.Couple<String> myFakeCurrentSchema;
  private final List<DataSourceSessionTemplate> mySessionTemplates = new java.util.ArrayList<>();
  private @Nullable DataSourceSslConfiguration mySslCfg;
  private final List<BeforeTaskState> myBeforeTasks = new java.util.ArrayList<>();
  private @NotNull ConnectionMode myConnectionMode = ConnectionMode.DEFAULT_CONNECTION_MODE;
  private @Nullable com.intellij.database.model.properties.Level myIntrospectionLevel;
  private @Nullable String myIntrospectorSessionId;
  private boolean myRewriteBounds = true;
  private @Nullable SchemaControl mySchemaControl;
  private @NotNull com.intellij.database.introspection.DBIntrospectionOptions.SourceLoading mySourceLoading =
    com.intellij.database.introspection.DBIntrospectionOptions.SourceLoading.USER_AND_SYSTEM_SOURCES;
  private boolean myTrackNamespaces;
  private @Nullable DataSourceSshTunnelConfiguration mySshConfiguration;
  private @Nullable DasModel myModel;
  private @NotNull com.intellij.database.util.TreePattern myIntrospectionScope = com.intellij.database.util.TreePattern.EMPTY;
  private final DataSourceSchemaMapping mySchemaMapping = new DataSourceSchemaMapping();

  public static @NotNull LocalDataSource fromDriver(@NotNull DatabaseDriver driver, @Nullable String url, boolean driverOnly) {
    LocalDataSource dataSource = driver.createDataSource(null);
    dataSource.setUrl(url);
    if (driver instanceof DatabaseDriverImpl impl) impl.setDefaultProperties(dataSource, driverOnly);
    return dataSource;
  }

  public static @Nullable String getUsername(@NotNull DatabaseConnectionPoint point) {
    return point.getAdditionalProperty(USER_PROPERTY);
  }

  public static void setUsername(@NotNull DatabaseConnectionConfig config, @Nullable String user) {
    config.setAdditionalProperty(USER_PROPERTY, user);
  }

  public static @NotNull Storage getPasswordStorage(@NotNull DatabaseConnectionPoint point) {
    String value = point.getAdditionalProperty(PASSWORD_STORAGE_PROPERTY);
    return value == null ? Storage.PERSIST : Storage.valueOf(value);
  }

  public static void setPasswordStorage(@NotNull DatabaseConnectionConfig config, @NotNull Storage storage) {
    config.setAdditionalProperty(PASSWORD_STORAGE_PROPERTY, storage == Storage.PERSIST ? null : storage.name());
  }

  public static @NotNull Map<String, String> getAdditionalPropertiesMap(@NotNull LocalDataSource dataSource) {
    return new LinkedHashMap<>(dataSource.myAdditionalProperties);
  }

  @Override
  public @NotNull LocalDataSource getDataSource() {
    return this;
  }

  @Override
  public @Nullable DatabaseDriver getDatabaseDriver() {
    return myDriver;
  }

  /** Without a driver, takes the one its URL or driver class tells. */
  public void ensureDriverConfigured() {
    if (myDriver == null) setDatabaseDriver(com.intellij.database.util.DbImplUtilCore.guessDatabaseDriver(this));
  }

  public void setDatabaseDriver(@Nullable DatabaseDriver driver) {
    myDriver = driver;
    if (driver != null && myDriverClass == null) myDriverClass = driver.getDriverClass();
    incModificationCount();
  }

  /** The database system: the driver's, else the one the URL names. */
  @Override
  public @NotNull Dbms getDbms() {
    if (myDriver != null && myDriver.getForcedDbms() != Dbms.UNKNOWN) return myDriver.getForcedDbms();
    String url = myUrl == null ? "" : myUrl;
    if (url.startsWith("jdbc:postgresql:")) return Dbms.POSTGRES;
    if (url.startsWith("jdbc:mariadb:")) return Dbms.MARIA;
    if (url.startsWith("jdbc:mysql:")) return Dbms.MYSQL;
    return Dbms.UNKNOWN;
  }

  public @NotNull Icon getIcon() {
    return getDbms().getIcon();
  }

  /** The icon of its database system, without the marks of the data source's state. */
  public @NotNull Icon getBaseIcon() {
    return getDbms().getIcon();
  }

  public @Nullable String getDriverClass() {
    return myDriverClass;
  }

  public void setDriverClass(@Nullable String driverClass) {
    myDriverClass = driverClass;
  }

  /** How the data source connects: it keeps its URL and driver itself. */
  public @NotNull com.intellij.database.model.RawConnectionConfig getConnectionConfig() {
    return this;
  }

  @Override
  public @Nullable String getUrl() {
    return myUrl;
  }

  @Override
  public void setUrl(@Nullable String url) {
    myUrl = url;
    incModificationCount();
  }

  /** Sets the URL and, when no driver is set yet, the first driver whose templates accept it. */
  public void setUrlSmart(@Nullable String url) {
    setUrl(url);
    if (myDriver != null || url == null) return;
    for (DatabaseDriver driver : DatabaseDriverManager.getInstance().getDrivers()) {
      if (driver.matchesUrl(url)) {
        setDatabaseDriver(driver);
        return;
      }
    }
  }

  public @Nullable String getUsername() {
    return getUsername(this);
  }

  public void setUsername(@Nullable String user) {
    setUsername(this, user);
  }

  public @NotNull Storage getPasswordStorage() {
    return getPasswordStorage(this);
  }

  public void setPasswordStorage(@NotNull Storage storage) {
    setPasswordStorage(this, storage);
  }

  @Override
  public @Nullable String getAuthProviderId() {
    return myAuthProviderId;
  }

  @Override
  public void setAuthProviderId(@Nullable String id) {
    myAuthProviderId = id;
  }

  @Override
  public @Nullable String getAdditionalProperty(@NotNull String name) {
    return myAdditionalProperties.get(name);
  }

  @Override
  public void setAdditionalProperty(@Nullable String name, @Nullable String value) {
    if (name == null) return;
    if (value == null) myAdditionalProperties.remove(name);
    else myAdditionalProperties.put(name, value);
    incModificationCount();
  }

  public void setAdditionalProperties(@NotNull Map<String, String> properties) {
    myAdditionalProperties.clear();
    myAdditionalProperties.putAll(properties);
    incModificationCount();
  }

  public @NotNull Set<String> getAdditionalPropertiesNames() {
    return myAdditionalProperties.keySet();
  }

  @Override
  public @NotNull Map<String, String> getDriverProperties() {
    return myDriverProperties;
  }

  /** The data sources its linking objects (linked servers, foreign servers...) stand for: object path to data source id. */
  public @NotNull Map<com.intellij.database.util.ObjectPath, String> getLinkedDataSourceIds() {
    return myLinkedDataSourceIds;
  }

  /** The explorer's layout configurations of the data source's nodes (ConfigureLayoutDialog), by key: saved with its settings. */
  public @NotNull Map<String, String> getLayoutConfigurations() {
    return myLayoutConfigurations;
  }

  public @Nullable String getLayoutConfigurationFor(@NotNull String key) {
    return myLayoutConfigurations.get(key);
  }

  /** Keeps the text under the key; an empty one removes it. */
  public void setLayoutConfigurationFor(@NotNull String key, @NotNull String text) {
    if (text.isEmpty()) myLayoutConfigurations.remove(key);
    else myLayoutConfigurations.put(key, text);
  }

  public @NotNull Map<String, String> getVmEnv() {
    return myVmEnv;
  }

  public @Nullable String getVmOptions() {
    return myVmOptions;
  }

  public void setVmOptions(@Nullable String vmOptions) {
    myVmOptions = vmOptions;
  }

  public boolean isReadOnly() {
    return myReadOnly;
  }

  public void setReadOnly(boolean readOnly) {
    myReadOnly = readOnly;
  }

  public boolean isAutoCommit() {
    return myAutoCommit;
  }

  public void setAutoCommit(boolean autoCommit) {
    myAutoCommit = autoCommit;
  }

  public boolean isAutoSynchronize() {
    return myAutoSynchronize;
  }

  public void setAutoSynchronize(boolean autoSynchronize) {
    myAutoSynchronize = autoSynchronize;
  }

  public boolean shouldCheckOutdated() {
    return myCheckOutdated;
  }

  public void setCheckOutdated(boolean checkOutdated) {
    myCheckOutdated = checkOutdated;
  }

  public LocalDataSource() {
  }

  /** A data source that an import found (imported) or that the user makes. */
  public LocalDataSource(boolean imported) {
    myImported = imported;
  }

  public boolean isImported() {
    return myImported;
  }

  public void setImported(boolean imported) {
    myImported = imported;
  }

  public boolean isConfiguredByUrl() {
    return myConfiguredByUrl;
  }

  public void setConfiguredByUrl(boolean configuredByUrl) {
    myConfiguredByUrl = configuredByUrl;
  }

  public boolean isTemporary() {
    return myTemporary;
  }

  public void setTemporary(boolean temporary) {
    myTemporary = temporary;
  }

  public boolean isKeepAlive() {
    return myKeepAlive;
  }

  public void setKeepAlive(boolean keepAlive) {
    myKeepAlive = keepAlive;
  }

  public int getKeepAliveTimeout() {
    return myKeepAliveTimeout;
  }

  public void setKeepAliveTimeout(int keepAliveTimeout) {
    myKeepAliveTimeout = keepAliveTimeout;
  }

  public boolean isAutoClose() {
    return myAutoClose;
  }

  public void setAutoClose(boolean autoClose) {
    myAutoClose = autoClose;
  }

  public int getAutoCloseTimeout() {
    return myAutoCloseTimeout;
  }

  public void setAutoCloseTimeout(int autoCloseTimeout) {
    myAutoCloseTimeout = autoCloseTimeout;
  }

  /** The JDBC transaction isolation level to set on connections, or -1 for the driver's default. */
  public int getTxIsolation() {
    return myTxIsolation;
  }

  public void setTxIsolation(int txIsolation) {
    myTxIsolation = txIsolation;
  }

  public @Nullable String getInitScript() {
    return myInitScript;
  }

  public void setInitScript(@Nullable String initScript) {
    myInitScript = initScript;
  }

  public @Nullable String getTimeZone() {
    return myTimeZone;
  }

  public void setTimeZone(@Nullable String timeZone) {
    myTimeZone = timeZone;
  }

  public @Nullable String getCodeStyleName() {
    return myCodeStyleName;
  }

  public void setCodeStyleName(@Nullable String codeStyleName) {
    myCodeStyleName = codeStyleName;
  }

  public @Nullable String getWorkingDir() {
    return myWorkingDir;
  }

  public void setWorkingDir(@Nullable String workingDir) {
    myWorkingDir = workingDir;
  }

  /** The pattern of the objects the explorer shows (an object filter), or null for all. */
  public @Nullable String getObjectPattern() {
    return myObjectPattern;
  }

  /** The server's version, as the last connection reported it ({@link Version#ZERO} before the first). */
  @Override
  public @NotNull Version getVersion() {
    return myInfo.getExactVersion();
  }

  public void setVersion(@NotNull Version version) {
    myInfo.setDatabaseVersion(version);
  }

  /** The driver's version, as the last connection reported it. */
  public @Nullable String getDriverVersion() {
    return myInfo.getDriverVersion();
  }

  public void setDriverVersion(@Nullable String driverVersion) {
    myInfo.setDriverVersion(driverVersion);
  }

  /** What the last connection told of the server and the driver. */
  public @NotNull DataSourceInfo getInfo() {
    return myInfo;
  }

  /** The model introspection last built, or an empty one. */
  @Override
  public @NotNull DasModel getModel() {
    DasModel model = myModel;
    return model != null ? model : com.intellij.util.containers.JBIterable::empty;
  }

  public void setModel(DasModel model) {
    myModel = model;
    incModificationCount();
  }

  /** The namespaces the data source shows and introspects; empty: all of them. */
  public @NotNull com.intellij.database.util.TreePattern getIntrospectionScope() {
    return myIntrospectionScope;
  }

  public void setIntrospectionScope(@NotNull com.intellij.database.util.TreePattern scope) {
    myIntrospectionScope = scope;
    incModificationCount();
  }

  public @NotNull DataSourceSchemaMapping getSchemaMapping() {
    return mySchemaMapping;
  }

  public void setSchemaMapping(@NotNull DataSourceSchemaMapping mapping) {
    mySchemaMapping.assign(mapping);
    incModificationCount();
  }

  /** The steps run before each connection, as stored: their provider and state. */
  public @NotNull List<BeforeTaskState> getBeforeTasks() {
    return myBeforeTasks;
  }

  public @NotNull ConnectionMode getConnectionMode() {
    return myConnectionMode;
  }

  public void setConnectionMode(@NotNull ConnectionMode mode) {
    myConnectionMode = mode;
    incModificationCount();
  }

  /** How deep introspection goes; null: the database system's default. */
  public @Nullable com.intellij.database.model.properties.Level getIntrospectionLevel() {
    return myIntrospectionLevel;
  }

  public void setIntrospectionLevel(@Nullable com.intellij.database.model.properties.Level level) {
    myIntrospectionLevel = level;
    incModificationCount();
  }

  /** The session template introspection connects with; null: the data source's own settings. */
  public @Nullable String getIntrospectorSessionId() {
    return myIntrospectorSessionId;
  }

  public void setIntrospectorSessionId(@Nullable String id) {
    myIntrospectorSessionId = id;
    incModificationCount();
  }

  /** Whether introspection may look beyond the URL's database (false: single database mode). */
  public boolean isRewriteBounds() {
    return myRewriteBounds;
  }

  public void setRewriteBounds(boolean rewriteBounds) {
    myRewriteBounds = rewriteBounds;
    incModificationCount();
  }

  public @Nullable SchemaControl getSchemaControl() {
    return mySchemaControl;
  }

  public void setSchemaControl(@Nullable SchemaControl control) {
    mySchemaControl = control;
    incModificationCount();
  }

  public @NotNull com.intellij.database.introspection.DBIntrospectionOptions.SourceLoading getSourceLoading() {
    return mySourceLoading;
  }

  public void setSourceLoading(@NotNull com.intellij.database.introspection.DBIntrospectionOptions.SourceLoading loading) {
    mySourceLoading = loading;
    incModificationCount();
  }

  /** Whether schemas created or dropped by the user's statements join or leave the introspection scope. */
  public boolean shouldTrackNamespaces() {
    return myTrackNamespaces;
  }

  public void setTrackNamespaces(boolean track) {
    myTrackNamespaces = track;
    incModificationCount();
  }

  /** The model is read through JDBC metadata (there is no other introspector here). */
  public boolean useJdbcIntrospector() {
    return true;
  }

  /** Points the data source at the current driver of its driver's id (after the drivers were changed). */
  public void resolveDriver() {
    if (myDriver != null) {
      DatabaseDriver current = DatabaseDriverManager.getInstance().getDriver(myDriver.getId());
      if (current != null) myDriver = current;
    }
  }

  public @NotNull DataSourceInfo.DatabaseVersion getDatabaseVersion() {
    return myInfo.getDatabaseVersion();
  }

  public boolean getAutoSynchronize() {
    return isAutoSynchronize();
  }

  public @Nullable DataSourceSslConfiguration getSslCfg() {
    return mySslCfg;
  }

  public void setSslCfg(@Nullable DataSourceSslConfiguration cfg) {
    mySslCfg = cfg;
    incModificationCount();
  }

  public @Nullable DataSourceSshTunnelConfiguration getSshConfiguration() {
    return mySshConfiguration;
  }

  public void setSshConfiguration(@Nullable DataSourceSshTunnelConfiguration cfg) {
    mySshConfiguration = cfg;
    incModificationCount();
  }

  /** The other ways to connect to the data source (other users, databases, start scripts). */
  public @NotNull List<DataSourceSessionTemplate> getSessionTemplates() {
    return java.util.Collections.unmodifiableList(mySessionTemplates);
  }

  public void setSessionTemplates(@NotNull List<DataSourceSessionTemplate> templates) {
    mySessionTemplates.clear();
    for (DataSourceSessionTemplate template : templates) {
      mySessionTemplates.add(template.getDataSource() == this ? template : template.copyTo(this));
    }
    incModificationCount();
  }

  /** The database and schema taken as current when the server tells none: (database, schema), or null. */
  public @Nullable com.intellij.openapi.util.Couple<String> getFakeCurrentSchema() {
    return myFakeCurrentSchema;
  }

  public void setFakeCurrentSchema(@Nullable com.intellij.openapi.util.Couple<String> schema) {
    myFakeCurrentSchema = schema;
    incModificationCount();
  }

  @Override
  public boolean isModelLoaded() {
    return myModel != null;
  }

  public void clearModel() {
    setModel(null);
  }

  /** A copy with the same settings; a copy that keeps the id stands for the same data source (as an editor's working copy). */
  public @NotNull LocalDataSource copy(boolean keepId) {
    LocalDataSource copy = new LocalDataSource();
    copy.setUniqueId(keepId ? getUniqueId() : java.util.UUID.randomUUID().toString());
    copy.setName(getName());
    copy.setComment(getComment());
    copy.setGroupName(getGroupName());
    copy.setStorageScope(getStorageScope());
    copy.myDriver = myDriver;
    copy.myDriverClass = myDriverClass;
    copy.myUrl = myUrl;
    copy.myAuthProviderId = myAuthProviderId;
    copy.myReadOnly = myReadOnly;
    copy.myAutoCommit = myAutoCommit;
    copy.myAutoSynchronize = myAutoSynchronize;
    copy.myCheckOutdated = myCheckOutdated;
    copy.myImported = myImported;
    copy.myConfiguredByUrl = myConfiguredByUrl;
    copy.myTemporary = myTemporary;
    copy.myKeepAlive = myKeepAlive;
    copy.myKeepAliveTimeout = myKeepAliveTimeout;
    copy.myAutoClose = myAutoClose;
    copy.myAutoCloseTimeout = myAutoCloseTimeout;
    copy.myTxIsolation = myTxIsolation;
    copy.myInitScript = myInitScript;
    copy.myTimeZone = myTimeZone;
    copy.myVmOptions = myVmOptions;
    copy.myCodeStyleName = myCodeStyleName;
    copy.myWorkingDir = myWorkingDir;
    copy.myObjectPattern = myObjectPattern;
    copy.myDriverProperties.putAll(myDriverProperties);
    copy.myAdditionalProperties.putAll(myAdditionalProperties);
    copy.myVmEnv.putAll(myVmEnv);
    copy.myLayoutConfigurations.putAll(myLayoutConfigurations);
    copy.myInfo.copyFrom(myInfo);
    copy.myIntrospectionScope = myIntrospectionScope;
    copy.mySchemaMapping.assign(mySchemaMapping);
    copy.myFakeCurrentSchema = myFakeCurrentSchema;
    for (DataSourceSessionTemplate template : mySessionTemplates) copy.mySessionTemplates.add(template.copyTo(copy));
    copy.mySslCfg = mySslCfg == null ? null : mySslCfg.copy();
    copy.myBeforeTasks.addAll(myBeforeTasks);
    copy.myConnectionMode = myConnectionMode;
    copy.myIntrospectionLevel = myIntrospectionLevel;
    copy.myIntrospectorSessionId = myIntrospectorSessionId;
    copy.myRewriteBounds = myRewriteBounds;
    copy.mySchemaControl = mySchemaControl;
    copy.mySourceLoading = mySourceLoading;
    copy.myTrackNamespaces = myTrackNamespaces;
    copy.mySshConfiguration = mySshConfiguration == null ? null : mySshConfiguration.copy();
    if (keepId) copy.myModel = myModel;
    return copy;
  }

  /** Whether the settings of both are the same: what the data sources editor asks to know if anything changed. */
  public boolean equalConfiguration(@NotNull LocalDataSource o) {
    return getName().equals(o.getName()) && Objects.equals(getComment(), o.getComment()) &&
           Objects.equals(getGroupName(), o.getGroupName()) && getStorageScope() == o.getStorageScope() &&
           Objects.equals(myDriver, o.myDriver) && Objects.equals(myDriverClass, o.myDriverClass) && Objects.equals(myUrl, o.myUrl) &&
           Objects.equals(myAuthProviderId, o.myAuthProviderId) && myReadOnly == o.myReadOnly && myAutoCommit == o.myAutoCommit &&
           myAutoSynchronize == o.myAutoSynchronize && myCheckOutdated == o.myCheckOutdated && myKeepAlive == o.myKeepAlive &&
           myKeepAliveTimeout == o.myKeepAliveTimeout && myAutoClose == o.myAutoClose && myAutoCloseTimeout == o.myAutoCloseTimeout &&
           myTxIsolation == o.myTxIsolation && Objects.equals(myInitScript, o.myInitScript) && Objects.equals(myTimeZone, o.myTimeZone) &&
           Objects.equals(myVmOptions, o.myVmOptions) && Objects.equals(myCodeStyleName, o.myCodeStyleName) &&
           myDriverProperties.equals(o.myDriverProperties) && myAdditionalProperties.equals(o.myAdditionalProperties) &&
           myVmEnv.equals(o.myVmEnv) && myIntrospectionScope.equals(o.myIntrospectionScope) &&
           mySchemaMapping.equals(o.mySchemaMapping) && Objects.equals(myFakeCurrentSchema, o.myFakeCurrentSchema) &&
           mySessionTemplates.equals(o.mySessionTemplates) && DataSourceSslConfiguration.equal(mySslCfg, o.mySslCfg) &&
           DataSourceSshTunnelConfiguration.equal(mySshConfiguration, o.mySshConfiguration) && myBeforeTasks.equals(o.myBeforeTasks) &&
           myConnectionMode == o.myConnectionMode && myIntrospectionLevel == o.myIntrospectionLevel &&
           Objects.equals(myIntrospectorSessionId, o.myIntrospectorSessionId) && myRewriteBounds == o.myRewriteBounds &&
           mySchemaControl == o.mySchemaControl && mySourceLoading == o.mySourceLoading && myTrackNamespaces == o.myTrackNamespaces;
  }

  /** A stored step run before connecting: the id of its provider and its state as XML text. */
  public record BeforeTaskState(@NotNull String providerId, @NotNull String state) {
  }
}
