package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Computable;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** Helpers on data sources, their elements and model objects, whatever form they come in. */
public class DbImplUtilCore {
  protected DbImplUtilCore() {
  }

  /** The namespace a script about the object runs in: its schema, else its database (the object itself when it is one). */
  public static @Nullable DasObject getSearchPathObject(@Nullable DasObject object) {
    DasObject database = null;
    for (DasObject o = object; o != null; o = o.getDasParent()) {
      if (o.getKind() == ObjectKind.SCHEMA) return o;
      if (o.getKind() == ObjectKind.DATABASE && database == null) database = o;
    }
    return database;
  }

  /** The namespace the session switches to for the object (see {@link #getSearchPathObject}), when it is one. */
  public static @Nullable com.intellij.database.model.DasNamespace getSearchPathObjectForSwitch(@Nullable DasObject object) {
    return getSearchPathObject(object) instanceof com.intellij.database.model.DasNamespace ns ? ns : null;
  }

  public static @Nullable com.intellij.database.model.DasNamespace getSearchPathObjectForSwitch(@Nullable DasDataSource dataSource,
                                                                                                 @Nullable DasObject object) {
    return getSearchPathObjectForSwitch(object);
  }

  public static @Nullable com.intellij.database.model.DasNamespace getSearchPathObjectForSwitch(@Nullable DasDataSource dataSource,
                                                                                                 @Nullable com.intellij.database.dialects.DatabaseDialectEx dialect,
                                                                                                 @Nullable DasObject object) {
    return getSearchPathObjectForSwitch(object);
  }

  /**
   * The one namespace an import into the object goes to: the object itself when it is a namespace with no namespaces in it,
   * else the only namespace in it, looked for down the tree; null where there are several (or none).
   */
  public static @Nullable com.intellij.database.model.DasNamespace getTopSingleNamespace(@Nullable DasObject object) {
    DasObject o = object;
    while (o != null) {
      JBIterable<com.intellij.database.model.DasNamespace> inner = o.getDasChildren(null).filter(com.intellij.database.model.DasNamespace.class);
      if (inner.isEmpty()) return o instanceof com.intellij.database.model.DasNamespace ns ? ns : null;
      if (inner.size() > 1) return null;
      o = inner.first();
    }
    return null;
  }

  /** The meta model of the models of the database system's data sources. */
  public static @NotNull com.intellij.database.model.meta.BasicMetaModel<?> getMetaModel(@NotNull Dbms dbms) {
    return com.intellij.database.model.jdbc.JdbcModel.metaModel();
  }

  /** The introspection scope of the data source (of its local data source), or null when there is none or it keeps none. */
  public static @Nullable TreePattern getIntrospectionScope(@Nullable com.intellij.database.model.DasDataSource dataSource) {
    com.intellij.database.dataSource.LocalDataSource local = dataSource == null ? null : getMaybeLocalDataSource(dataSource);
    return local == null ? null : local.getIntrospectionScope();
  }

  /** The meta model of the data source's models. */
  public static @NotNull com.intellij.database.model.meta.BasicMetaModel<?> getMetaModel(@NotNull com.intellij.database.model.DasDataSource dataSource) {
    return getMetaModel(dataSource.getDbms());
  }

  /** The meta model of the models of the element's data source. */
  public static @NotNull com.intellij.database.model.meta.BasicMetaModel<?> getMetaModel(@NotNull DbElement element) {
    return getMetaModel(getDbms(element));
  }

  /** As for any data source (a data source is an element too). */
  public static @NotNull com.intellij.database.model.meta.BasicMetaModel<?> getMetaModel(@NotNull DbDataSource dataSource) {
    return getMetaModel(dataSource.getDbms());
  }

  /** Walks the objects of the data source's model from its roots (or the roots given to it), children after their parent. */
  public static @NotNull com.intellij.util.containers.JBTreeTraverser<DasObject> traverseVisibleObjects(@NotNull DbDataSource dataSource) {
    return DasUtil.dasTraverser().withRoots(dataSource.getDelegate().getModel().getModelRoots());
  }

  /** A statement builder that writes for the database system, names configured as the object's data source has them. */
  public static @NotNull DdlBuilder createBuilderForUIExec(@NotNull Dbms dbms, @Nullable DasObject object) {
    return new DdlBuilder().withDialect(com.intellij.database.dialects.DatabaseDialects.forDbms(dbms));
  }

  /** A statement builder that writes in the dialect. */
  public static @NotNull DdlBuilder createBuilderForUIExec(@NotNull com.intellij.database.dialects.DatabaseDialectEx dialect, @Nullable DasObject object) {
    return new DdlBuilder().withDialect(dialect);
  }

  /**
   * Whether a name typed in an editor is taken as an SQL identifier: a name left as the edited element had it keeps how
   * that one was taken; any other (quoted, or plain, mixed case counting as quoted where the system says so) is one.
   */
  public static boolean treatAsPlainIdentifier(@NotNull String name, boolean quoted, @Nullable com.intellij.database.model.basic.BasicNamedElement edited,
                                               boolean mixedIsQuoted) {
    if (!quoted && edited != null && name.equals(edited.getName())) return edited.isNameScripted();
    return true;
  }

  /** The raw data source of a data source element, or the data source itself. */
  public static @Nullable RawDataSource unwrapDS(@Nullable Object o) {
    if (o instanceof DbDataSource ds) return ds.getDelegate();
    return o instanceof RawDataSource raw ? raw : null;
  }

  /** The local data source of a data source element or of an element, or the data source itself; else null. */
  public static @Nullable LocalDataSource getMaybeLocalDataSource(@Nullable Object o) {
    if (o instanceof DbElement e && !(o instanceof DbDataSource)) o = e.getDataSource();
    return unwrapDS(o) instanceof LocalDataSource local ? local : null;
  }

  public static @NotNull LocalDataSource getLocalDataSource(@NotNull Object o) {
    LocalDataSource local = getMaybeLocalDataSource(o);
    if (local == null) throw new IllegalArgumentException("Not a local data source: " + o);
    return local;
  }

  public static boolean isInLocalDataSource(@Nullable Object o) {
    return getMaybeLocalDataSource(o) != null;
  }

  /** The model object an element stands for, or the object itself. */
  /** A column of times with a zone offset: TIME_WITH_TIMEZONE, or PostgreSQL's timetz (its driver reports TIME). */
  public static boolean isZonedTimeColumn(@NotNull com.intellij.database.datagrid.GridColumn column, @NotNull Dbms dbms) {
    return column.getType() == java.sql.Types.TIME_WITH_TIMEZONE ||
           dbms.isPostgres() && isTypeName(column, "timetz", "time with time zone");
  }

  /** A column of timestamps with a zone offset: TIMESTAMP_WITH_TIMEZONE, or PostgreSQL's timestamptz (its driver reports TIMESTAMP). */
  public static boolean isZonedTimestampColumn(@NotNull com.intellij.database.datagrid.GridColumn column, @NotNull Dbms dbms) {
    return column.getType() == java.sql.Types.TIMESTAMP_WITH_TIMEZONE ||
           dbms.isPostgres() && isTypeName(column, "timestamptz", "timestamp with time zone");
  }

  private static boolean isTypeName(@NotNull com.intellij.database.datagrid.GridColumn column, @NotNull String... names) {
    String type = column.getTypeName();
    for (String name : names) {
      if (name.equalsIgnoreCase(type)) return true;
    }
    return false;
  }

  /** Whether the table holds rows (its kind does). */
  public static boolean isDataTable(@Nullable com.intellij.database.model.DasTable table) {
    return table != null && isDataTable(table.getKind());
  }

  /** Whether objects of the kind hold rows: tables, views, foreign and virtual tables. */
  public static boolean isDataTable(@Nullable ObjectKind kind) {
    return kind == ObjectKind.TABLE || kind == ObjectKind.VIEW || kind == ObjectKind.FOREIGN_TABLE || kind == ObjectKind.VIRTUAL_TABLE;
  }

  /** Whether a table of the database system can be read by sample (TABLESAMPLE in PostgreSQL and SQL Server, SAMPLE in Oracle): plain tables only. */
  public static boolean supportsTableSampling(@Nullable com.intellij.database.model.DasTable table, @NotNull Dbms dbms) {
    return table != null && table.getKind() == ObjectKind.TABLE && (dbms.isPostgres() || dbms.isMicrosoft() || dbms.isOracle());
  }

  /** Whether the data source has an open connection. */
  public static boolean isConnected(@Nullable Project project, @NotNull RawDataSource dataSource) {
    for (com.intellij.database.dataSource.DatabaseConnection c : com.intellij.database.dataSource.DatabaseConnectionManager.getInstance().getActiveConnections()) {
      if (c.getConnectionPoint().getDataSource().getUniqueId().equals(dataSource.getUniqueId())) return true;
    }
    return false;
  }

  /** The DDL data source an element, a wrapper or a data source stands for, or null. */
  public static @Nullable com.intellij.sql.database.SqlDataSource getMaybeSqlDataSource(@Nullable Object o) {
    return unwrapDS(o) instanceof com.intellij.sql.database.SqlDataSource ds ? ds : null;
  }

  public static @Nullable DasObject unwrap(@Nullable Object o) {
    if (o instanceof DbElement e) return e.getDelegate() instanceof DasObject d ? d : null;
    return o instanceof DasObject d ? d : null;
  }

  public static @Nullable BasicElement getMaybeBasicElement(@Nullable Object o) {
    return unwrap(o) instanceof BasicElement e ? e : null;
  }

  /** The data source the file is mapped to (a console's, or the one chosen for a script), or null. */
  public static @Nullable com.intellij.database.psi.DbDataSource getForcedDataSource(@Nullable com.intellij.psi.PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile vf = file == null ? null : file.getVirtualFile();
    return vf == null ? null : VirtualFileDataSourceProvider.findDataSource(file.getProject(), vf);
  }

  /** The database system of a driver, a data source, an element, a model object (one of no model: its meta model's), or a session or a session's client (its data source's). */
  public static @NotNull Dbms getDbms(@Nullable Object o) {
    if (o instanceof com.intellij.database.console.client.SessionClient<?> client) return getDbms(client.getSession());
    if (o instanceof com.intellij.database.run.session.Session session && session.getTarget() instanceof DatabaseConnectionPoint point) return point.getDbms();
    if (o instanceof DatabaseDriver driver) return driver.getForcedDbms();
    if (o instanceof DbElement e) return e.getDataSource().getDbms();
    if (o instanceof DasDataSource ds) return ds.getDbms();
    if (o instanceof BasicElement e) return e.getModel() != null ? e.getModel().getDbms() : e.getMetaObject().getModel().dbms;
    return Dbms.UNKNOWN;
  }

  /** The SQL dialect of a database system, or of what {@link #getDbms} gives the database system of. */
  public static @NotNull com.intellij.database.dialects.DatabaseDialectEx getDatabaseDialect(@Nullable Object o) {
    return com.intellij.database.dialects.DatabaseDialects.forDbms(o instanceof Dbms dbms ? dbms : getDbms(o));
  }

  /** The server version the data source last reported, {@link Version#ZERO} when unknown. */
  public static @NotNull Version getDatabaseVersion(@Nullable Object o) {
    if (o instanceof DbElement e) return e.getDataSource().getVersion();
    return o instanceof DasDataSource ds ? ds.getVersion() : Version.ZERO;
  }

  public static boolean isDatabase(@Nullable ObjectKind kind) {
    return kind == ObjectKind.DATABASE;
  }

  /** Whether the program can open a connection to the element's data source: a local one with a driver. */
  public static boolean canConnectTo(@Nullable Object o) {
    LocalDataSource ds = getMaybeLocalDataSource(o instanceof DbElement e ? e.getDataSource() : o);
    return ds != null && (ds.getDatabaseDriver() != null || ds.getDriverClass() != null);
  }

  public static boolean canConnectTo(@Nullable Object o, @NotNull Project project) {
    return canConnectTo(o);
  }

  /**
   * Runs an operation on a model's sources (its objects' definitions as the storage keeps them) with the modality given; the
   * stand-alone models here keep their sources with the model, so it runs at once.
   */
  public static void performSrcOperation(@Nullable Project project, @NotNull com.intellij.database.model.basic.BasicModel model,
                                         @NotNull com.intellij.openapi.application.ModalityState modality, boolean async,
                                         @NotNull Runnable operation) {
    operation.run();
  }

  /** How many objects of the project's data sources link the data source of that id. */
  public static int countUsagesAsLinkedDataSource(@NotNull Project project, @NotNull String uniqueId) {
    int count = 0;
    for (LocalDataSource ds : com.intellij.database.dataSource.LocalDataSourceManager.getInstance(project).getDataSources()) {
      for (String id : ds.getLinkedDataSourceIds().values()) {
        if (uniqueId.equals(id)) count++;
      }
    }
    return count;
  }

  public static @NotNull String usageAsLinkedDSMessage(int count) {
    return com.intellij.database.DatabaseBundle.message("data.source.linked.usages", count);
  }

  public static @Nullable DbDataSource findDataSource(@NotNull Project project, @Nullable String uniqueId) {
    return DbPsiFacade.getInstance(project).findDataSource(uniqueId);
  }

  /** The data source of a database object's file (a table opened in an editor, an object's source file). */
  public static @Nullable DbDataSource findDataSource(@NotNull Project project, @Nullable com.intellij.openapi.vfs.VirtualFile file) {
    if (DbSrcUtilsCore.isDbSrcFile(file)) return findDataSource(project, DbSrcUtilsCore.getDataSource(file));
    return file instanceof com.intellij.database.vfs.DatabaseElementVirtualFileImpl f ? f.findDataSource(project) : null;
  }

  /** The element of a model object in the data source (none without a data source). */
  public static @Nullable DbElement findElement(@Nullable DbDataSource dataSource, @Nullable DasObject object) {
    return dataSource == null ? null : dataSource.findElement(object);
  }

  /** The element of a model object of the data source. */
  public static @Nullable DbElement findElement(@NotNull Project project, @NotNull DasDataSource dataSource, @NotNull DasObject object) {
    DbDataSource ds = getDbDataSource(project, dataSource);
    return ds == null ? null : ds.findElement(object);
  }

  /** The database object a database object's file (or source file) stands for. */
  public static @Nullable DbElement findElement(@NotNull Project project, @Nullable com.intellij.openapi.vfs.VirtualFile file) {
    if (DbSrcUtilsCore.isDbSrcFile(file)) return DbSrcUtilsCore.findDbElement(project, file.getPath(), DbElement.class);
    return file instanceof com.intellij.database.vfs.DatabaseElementVirtualFileImpl f ? f.findElement(project) : null;
  }

  public static @Nullable DbDataSource getDbDataSource(@NotNull Project project, @Nullable DasDataSource dataSource) {
    if (dataSource instanceof DbDataSource ds) return ds;
    return dataSource == null ? null : findDataSource(project, dataSource.getUniqueId());
  }

  /** The first driver of the database system. */
  public static @Nullable DatabaseDriver guessDatabaseDriver(@NotNull Dbms dbms) {
    return JBIterable.from(DatabaseDriverManager.getInstance().getDrivers()).find(d -> d.getForcedDbms() == dbms);
  }

  /** The data source's driver, else the first driver whose URL templates accept its URL. */
  public static @Nullable DatabaseDriver guessDatabaseDriver(@NotNull LocalDataSource dataSource) {
    if (dataSource.getDatabaseDriver() != null) return dataSource.getDatabaseDriver();
    String url = dataSource.getUrl();
    return url == null ? null : JBIterable.from(DatabaseDriverManager.getInstance().getDrivers()).find(d -> d.matchesUrl(url));
  }

  /** Of the drivers accepting the URL, a predefined one, else the first. */
  public static @Nullable DatabaseDriver disambiguate(@NotNull String url, @NotNull JBIterable<DatabaseDriver> drivers) {
    DatabaseDriver predefined = drivers.find(DatabaseDriver::isPredefined);
    return predefined != null ? predefined : drivers.first();
  }

  /** Puts the value, or removes the key for null; returns the previous value. */
  /** The class options of the target are kept for: a data source's or a driver's, else the target's own. */
  @SuppressWarnings("unchecked")
  public static <T> @NotNull Class<T> classOf(@NotNull T target) {
    if (target instanceof LocalDataSource) return (Class<T>)LocalDataSource.class;
    if (target instanceof DatabaseDriver) return (Class<T>)DatabaseDriver.class;
    return (Class<T>)target.getClass();
  }

  public static <K, V> @Nullable V putOrRemove(@NotNull Map<K, V> map, @NotNull K key, @Nullable V value) {
    return value == null ? map.remove(key) : map.put(key, value);
  }

  public static void invokeLaterIfNeeded(@NotNull Runnable runnable) {
    Application application = ApplicationManager.getApplication();
    if (application.isDispatchThread()) runnable.run();
    else application.invokeLater(runnable);
  }

  public static <T> T invokeAndWaitIfNeeded(@NotNull Computable<T> computable) {
    Application application = ApplicationManager.getApplication();
    if (application.isDispatchThread()) return computable.compute();
    Object[] result = new Object[1];
    application.invokeAndWait(() -> result[0] = computable.compute());
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  /** An open project, else the default one: for settings that need some project. */
  public static @NotNull Project getAnyProject() {
    Project[] open = ProjectManager.getInstance().getOpenProjects();
    return open.length > 0 ? open[0] : ProjectManager.getInstance().getDefaultProject();
  }

  /** Writes a text as the literal a search puts into a statement of the database system (e.g. a LIKE pattern around it). */
  public interface StringLiteralDecorator {
    @NotNull String decorate(@NotNull String text, @NotNull Dbms dbms);
  }

  /** How the server of a data source compares names of objects of a kind (in the context of an object). */
  public interface CasingProvider {
    @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context);
  }

  /**
   * The name casing of the object's server: MySQL-like servers compare database and table names as files on this system's
   * file systems (exactly); the others fold plain names and keep quoted ones (the SQL standard).
   */
  public static @NotNull CasingProvider getCasingProvider(@Nullable DasObject object) {
    Dbms dbms = getDbms(object);
    return (kind, context) -> dbms.isMysql() ? Casing.EXACT : Casing.MIXED;
  }

  /** Whether the kind is a namespace that stands for another server's (an external schema). */
  public static boolean isExternalNamespace(@NotNull ObjectKind kind) {
    return kind == ObjectKind.EXTERNAL_SCHEMA;
  }

  /** The namespace the dialect switches to for the namespace: a schema where names are qualified by schema, else the database holding it. */
  public static @Nullable com.intellij.database.model.DasNamespace getSearchPathObject(@NotNull com.intellij.database.dialects.DatabaseDialectEx dialect,
                                                                                     @Nullable com.intellij.database.model.DasNamespace namespace) {
    if (namespace == null || dialect.supportsQualificationBySchema() || namespace.getKind() != ObjectKind.SCHEMA) return namespace;
    return namespace.getDasParent() instanceof com.intellij.database.model.DasNamespace db ? db : namespace;
  }

  /** The path of the namespace the session switches to for the object's path (its schema, else its database), in the DBMS's way as above. */
  public static @Nullable ObjectPath getSearchPathObject(@NotNull Dbms dbms, @Nullable ObjectPath path) {
    ObjectPath schema = path == null ? null : path.findParent(ObjectKind.SCHEMA, false);
    ObjectPath database = path == null ? null : path.findParent(ObjectKind.DATABASE, false);
    return schema == null || database != null && !getDatabaseDialect(dbms).supportsQualificationBySchema() ? database : schema;
  }

  /** The page size of data views of the DBMS: the settings' size, or no limit when pages aren't limited. */
  public static int getPageSize(@Nullable Dbms dbms) {
    com.intellij.database.settings.DatabaseSettings settings = com.intellij.database.settings.DatabaseSettings.getSettings();
    return settings.isLimitPageSize() ? settings.getPageSize() : -1;
  }

  /** The data source's own filter of its objects, or null: a data source keeps none here. */
  public static @Nullable com.intellij.openapi.util.Condition<DasObject> buildFilter(@NotNull com.intellij.database.psi.DbDataSource dataSource) {
    return null;
  }

  /** The namespaces of the data source's model that the scope takes (all with no scope). */
  public static @NotNull com.intellij.util.containers.JBIterable<com.intellij.database.model.basic.BasicNamespace> getNamespaces(
    @NotNull DasDataSource dataSource, @Nullable TreePattern scope) {
    return DasUtil.dasTraverser().withRoots(dataSource.getModel().getModelRoots()).traverse()
      .filter(com.intellij.database.model.basic.BasicNamespace.class)
      .filter(ns -> scope == null || com.intellij.database.dataSource.DataSourceSchemaMapping.isIntrospected(scope, ns));
  }

  /** Whether the object's children are read: it lies in the introspection scope (no scope: all). */
  public static boolean isExpandable(@NotNull DasObject object, @Nullable TreePattern scope) {
    return scope == null || scope.isEmpty() || com.intellij.database.dataSource.DataSourceSchemaMapping.isIntrospected(scope, object);
  }

  public static @NotNull com.intellij.database.model.ModelHelper getModelHelper(@NotNull Dbms dbms) {
    return com.intellij.database.model.ModelFacade.forDbms(dbms).getModelHelper();
  }

  /** The model helper of the element's database system. */
  public static @NotNull com.intellij.database.model.ModelHelper getModelHelper(@NotNull BasicElement element) {
    return com.intellij.database.model.ModelFacade.forDbms(getDbms(element)).getModelHelper();
  }

  /** The number in the first column of the query's first row (a count), or -1 when it gives no row. */
  public static long getRowCount(@NotNull com.intellij.database.dataSource.DatabaseConnectionCore connection, @NotNull String query)
    throws java.sql.SQLException {
    try (java.sql.Statement statement = connection.getRemoteConnection().getJdbcConnection().createStatement();
         java.sql.ResultSet rs = statement.executeQuery(query)) {
      return rs.next() ? rs.getLong(1) : -1;
    }
  }
}
