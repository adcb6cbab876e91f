package com.intellij.database.util;

import com.intellij.database.dataSource.LocalDataSource;
import org.jetbrains.annotations.NotNull;

/** Helpers on data sources. */
public final class DataSourceUtil {
  private DataSourceUtil() {
  }

  /** Appends the title and the error's messages (its causes' too, each once) as HTML lines; the builder is returned. */
  public static @NotNull StringBuilder exceptionToHtml(@NotNull Throwable e, @NotNull String title, @NotNull StringBuilder sb) {
    sb.append(title);
    java.util.Set<String> seen = new java.util.HashSet<>();
    for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
      String message = t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
      if (seen.add(message)) sb.append("<br>").append(com.intellij.openapi.util.text.StringUtil.escapeXmlEntities(message));
    }
    return sb;
  }

  /**
   * Appends the first rows of the query (at most the count) as an HTML table with its columns' names; nothing when it gives no
   * row or fails (the server's error is logged).
   */
  public static void tryLoadFirstNRows(@NotNull com.intellij.database.dataSource.DatabaseConnection connection, @NotNull String query,
                                       @NotNull StringBuilder sb, int count) {
    try (java.sql.Statement statement = connection.getRemoteConnection().getJdbcConnection().createStatement()) {
      statement.setMaxRows(count);
      try (java.sql.ResultSet rows = statement.executeQuery(query)) {
        java.sql.ResultSetMetaData meta = rows.getMetaData();
        StringBuilder table = new StringBuilder("<table><tr>");
        for (int i = 1; i <= meta.getColumnCount(); i++) table.append("<th>").append(com.intellij.openapi.util.text.StringUtil.escapeXmlEntities(meta.getColumnLabel(i))).append("</th>");
        table.append("</tr>");
        boolean any = false;
        while (rows.next()) {
          any = true;
          table.append("<tr>");
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            table.append("<td>").append(com.intellij.openapi.util.text.StringUtil.escapeXmlEntities(String.valueOf(rows.getObject(i)))).append("</td>");
          }
          table.append("</tr>");
        }
        if (any) sb.append(table).append("</table>");
      }
    }
    catch (java.sql.SQLException e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(DataSourceUtil.class).warn(e);
    }
  }

  /** What the last connection told of the server and the driver, one fact a line. */
  /** Shows a notification of the explorer (an error or an information) with one action a fix, each applied in the event's context. */
  public static void showNotification(@NotNull com.intellij.openapi.project.Project project, @NotNull String title, @NotNull String content,
                                      boolean error, @NotNull java.util.List<com.intellij.database.connection.throwable.info.ErrorInfo.Fix> fixes) {
    com.intellij.notification.Notification notification = com.intellij.database.ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
      .createNotification(title, content, error ? com.intellij.notification.NotificationType.ERROR : com.intellij.notification.NotificationType.INFORMATION);
    for (com.intellij.database.connection.throwable.info.ErrorInfo.Fix fix : fixes) {
      notification.addAction(com.intellij.notification.NotificationAction.createExpiring(fix.getName(), (e, n) -> fix.apply(e.getDataContext())));
    }
    notification.notify(project);
  }

  /** Makes the data source's mapping take effect: its scope becomes the data source's introspection scope. */
  public static void applyMappings(@NotNull com.intellij.openapi.project.Project project, @NotNull LocalDataSource dataSource) {
    TreePattern scope = dataSource.getSchemaMapping().getIntrospectionScope();
    if (scope == null || scope.equals(dataSource.getIntrospectionScope())) return;
    dataSource.setIntrospectionScope(scope);
    com.intellij.database.dataSource.DataSourceStorage.getProjectStorage(project).updateDataSource(dataSource);
  }

  /** Whether the DBMS runs statements in transactions that a console can commit or roll back. */
  public static boolean isTransactionsSupported(@NotNull com.intellij.database.Dbms dbms) {
    return !dbms.isMongo() && dbms != com.intellij.database.Dbms.CASSANDRA;
  }

  public static @NotNull String formatDataSourceInfoString(@NotNull LocalDataSource dataSource) {
    StringBuilder sb = new StringBuilder();
    sb.append("DBMS: ").append(dataSource.getDbms().getDisplayName());
    if (dataSource.getVersion() != Version.ZERO) sb.append(" (ver. ").append(dataSource.getVersion()).append(")");
    if (dataSource.getDriverVersion() != null) sb.append("\nDriver: ").append(dataSource.getDriverVersion());
    return sb.toString();
  }

  /** The steps as the data source stores them: each one's provider and state. */
  public static @NotNull java.util.List<LocalDataSource.BeforeTaskState> storeBeforeTasks(
    @NotNull java.util.List<? extends com.intellij.execution.BeforeRunTask<?>> tasks) {
    java.util.List<LocalDataSource.BeforeTaskState> result = new java.util.ArrayList<>();
    for (com.intellij.execution.BeforeRunTask<?> task : tasks) {
      org.jdom.Element state = new org.jdom.Element("task");
      state.setAttribute("enabled", String.valueOf(task.isEnabled()));
      task.writeExternal(state);
      result.add(new LocalDataSource.BeforeTaskState(task.getProviderId().toString(), com.intellij.openapi.util.JDOMUtil.write(state)));
    }
    return result;
  }

  /** The stored steps made again by their providers for the configuration; steps of providers that are gone are dropped. */
  public static @NotNull java.util.List<com.intellij.execution.BeforeRunTask<?>> instantiateBeforeTasks(
    @NotNull com.intellij.execution.configurations.RunConfiguration configuration, @NotNull java.util.List<LocalDataSource.BeforeTaskState> states) {
    java.util.List<com.intellij.execution.BeforeRunTask<?>> result = new java.util.ArrayList<>();
    for (LocalDataSource.BeforeTaskState stored : states) {
      for (com.intellij.execution.BeforeRunTaskProvider<com.intellij.execution.BeforeRunTask<?>> provider :
        com.intellij.execution.BeforeRunTaskProvider.EP_NAME.getExtensionList(configuration.getProject())) {
        if (!provider.getId().toString().equals(stored.providerId())) continue;
        com.intellij.execution.BeforeRunTask<?> task = provider.createTask(configuration);
        if (task == null) break;
        try {
          org.jdom.Element state = com.intellij.openapi.util.JDOMUtil.load(stored.state());
          task.readExternal(state);
          task.setEnabled(!"false".equals(state.getAttributeValue("enabled")));
        }
        catch (Exception e) {
          com.intellij.openapi.diagnostic.Logger.getInstance(DataSourceUtil.class).warn("Cannot read a step of " + stored.providerId(), e);
        }
        result.add(task);
        break;
      }
    }
    return result;
  }

  /** Synchronizes the data source of the context when its options ask for it. */
  public static @org.jetbrains.annotations.Nullable AsyncTask<com.intellij.database.dataSource.SyncQueue.SyncResult> performAutoSyncTask(
    @NotNull LoaderContext context) {
    return DataSourceUtilKt.performAutoSyncTask(context, false);
  }

  public static @org.jetbrains.annotations.Nullable AsyncTask<com.intellij.database.dataSource.SyncQueue.SyncResult> performAutoSyncTask(
    @NotNull LoaderContext context, boolean manual) {
    return DataSourceUtilKt.performAutoSyncTask(context, manual);
  }

  /** Whether the data source is still one of the project's (its facade finds it). */
  public static boolean isDataSourceValid(@org.jetbrains.annotations.NotNull com.intellij.database.psi.DbPsiFacade facade,
                                          @org.jetbrains.annotations.NotNull com.intellij.database.dataSource.LocalDataSource dataSource) {
    return facade.findDataSource(dataSource.getUniqueId()) != null;
  }

  /** The time of day as a log line of a session starts with it ({@code [12:34:56] }). */
  public static @org.jetbrains.annotations.NotNull String currentTime() {
    return "[" + java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss")) + "] ";
  }

  /**
   * Shows or hides the namespaces in the explorer by taking them into the data source's introspection scope or out of it (a scope
   * of all namespaces becomes the list of the model's others); the scope is saved, and namespaces shown again are introspected.
   */
  public static void setNamespacesVisible(@NotNull com.intellij.openapi.project.Project project, @NotNull LocalDataSource dataSource,
                                          @NotNull java.util.Collection<? extends com.intellij.database.model.basic.BasicNamespace> namespaces,
                                          boolean visible) {
    TreePattern oldScope = dataSource.getIntrospectionScope();
    java.util.List<TreePattern> changed = new java.util.ArrayList<>();
    for (com.intellij.database.model.basic.BasicNamespace ns : namespaces) changed.add(TreePatternUtils.INSTANCE.create(ObjectPaths.of(ns)));
    TreePattern changedScope = TreePatternUtils.INSTANCE.union(changed.toArray(new TreePattern[0]));
    TreePattern newScope;
    if (visible) {
      if (oldScope.isEmpty()) return;
      newScope = TreePatternUtils.INSTANCE.union(oldScope, changedScope);
    }
    else {
      TreePattern base = oldScope;
      if (base.isEmpty() && dataSource.getModel() instanceof com.intellij.database.model.basic.BasicModel model) {
        java.util.List<TreePattern> all = new java.util.ArrayList<>();
        for (com.intellij.database.model.basic.BasicElement e : model.basicTraverser()) {
          if (e instanceof com.intellij.database.model.basic.BasicNamespace ns) all.add(TreePatternUtils.INSTANCE.create(ObjectPaths.of(ns)));
        }
        base = TreePatternUtils.INSTANCE.union(all.toArray(new TreePattern[0]));
      }
      newScope = TreePatternUtils.INSTANCE.minus(base, changedScope);
      // A database whose schemas are all hidden stays with none (minus drops it, and an empty scope shows everything).
      if (base.root != null && base.root.kind == com.intellij.database.model.ObjectKind.DATABASE) {
        java.util.List<TreePatternNode.BaseNaming> kept = new java.util.ArrayList<>(newScope.isEmpty() ? java.util.List.of() : newScope.root.children);
        for (TreePatternNode.BaseNaming db : base.root.children) {
          TreePatternNode.BaseNaming hidden = changedScope.root.children.stream().filter(n -> n.getText().equals(db.getText())).findFirst().orElse(null);
          if (hidden != null && !hidden.groups.isEmpty() && kept.stream().noneMatch(n -> n.getText().equals(db.getText()))) {
            kept.add(db.withGroups(java.util.List.of(new TreePatternNode.Group(com.intellij.database.model.ObjectKind.SCHEMA, java.util.List.of()))));
          }
        }
        newScope = new TreePattern(new TreePatternNode.Group(com.intellij.database.model.ObjectKind.DATABASE, kept));
      }
    }
    if (newScope.equals(oldScope)) return;
    com.intellij.database.dataSource.DataSourceSchemaMapping mapping = dataSource.getSchemaMapping().copy();
    mapping.setIntrospectionScope(newScope);
    dataSource.setSchemaMapping(mapping);
    com.intellij.database.dataSource.DataSourceStorage.getProjectStorage(project).updateDataSource(dataSource);
    applyMappings(project, dataSource);
    com.intellij.database.introspection.IntrospectionTask task =
      com.intellij.database.dataSource.DataSourceUiUtil.prepareScopeIntrospectionTask(dataSource.getUniqueId(), oldScope, newScope);
    if (task != null) com.intellij.database.introspection.RunIntrospection.runAsyncIntrospection(project, dataSource, task);
  }
}
