package com.intellij.database.util;

/** Helpers on data sources and their elements; those that need no user interface are in {@link DbImplUtilCore}. */
public final class DbImplUtil extends DbImplUtilCore {
  private DbImplUtil() {
  }

  /** The definition of the element kept in its source file (the text last saved for it), or null when it has none. */
  public static @org.jetbrains.annotations.Nullable String loadDefinitionFromStorage(@org.jetbrains.annotations.NotNull com.intellij.database.psi.DbElement element) {
    com.intellij.openapi.vfs.VirtualFile file = com.intellij.database.dataSource.srcStorage.DbSrcUtils.findDbSrcFile(element, false);
    if (file == null || !file.isValid() || file.getLength() == 0) return null;
    try {
      return com.intellij.openapi.vfs.VfsUtilCore.loadText(file);
    }
    catch (java.io.IOException e) {
      return null;
    }
  }

  /** Hands the objects that pass the condition to the processor, until it answers false; false then. */
  public static <T> boolean processCandidates(@org.jetbrains.annotations.NotNull Iterable<T> objects,
                                              @org.jetbrains.annotations.NotNull com.intellij.openapi.util.Condition<? super T> condition,
                                              @org.jetbrains.annotations.NotNull com.intellij.util.Processor<? super T> processor) {
    for (T o : objects) {
      if (condition.value(o) && !processor.process(o)) return false;
    }
    return true;
  }

  /** The objects the scope shows: a namespace it leaves out is skipped with all under it; no scope (or an empty one) shows all. */
  public static <T extends com.intellij.database.model.DasObject> @org.jetbrains.annotations.NotNull com.intellij.util.containers.JBTreeTraverser<T>
  traverseVisibleObjects(@org.jetbrains.annotations.NotNull com.intellij.util.containers.JBTreeTraverser<T> traverser,
                         @org.jetbrains.annotations.Nullable TreePattern scope) {
    return scope == null || scope.root == null ? traverser : traverser.expandAndFilter(o -> TreePatternUtils.matches(scope, o));
  }

  /** Whether the file is an SQL script (of the SQL file type). */
  public static boolean isScriptFile(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project,
                                     @org.jetbrains.annotations.NotNull com.intellij.openapi.vfs.VirtualFile file) {
    return !file.isDirectory() && com.intellij.sql.SqlFileType.INSTANCE.getName().equals(file.getFileType().getName());
  }

  /** Whether the consoles can read the server's output buffer (DBMS_OUTPUT) of the DBMS. */
  public static boolean supportsDbmsOutput(@org.jetbrains.annotations.NotNull com.intellij.database.Dbms dbms) {
    return dbms == com.intellij.database.Dbms.ORACLE || dbms == com.intellij.database.Dbms.DB2_LUW;
  }

  /** Whether the file stands for a database object (a table or a routine opened in an editor). */
  public static boolean isDatabaseVirtualFile(@org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile file) {
    return file instanceof com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
  }

  /** The file of the element's data (a table's rows; the list of its children for others); with {@code tablesOnly}, null for what is no table or view. */
  public static @org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile findDataVirtualFile(
    @org.jetbrains.annotations.Nullable com.intellij.database.psi.DbElement element, boolean tablesOnly) {
    if (element == null || tablesOnly && !(element.getDelegate() instanceof com.intellij.database.model.basic.BasicTableOrView)) return null;
    return com.intellij.database.vfs.DatabaseElementVirtualFileImpl.findFile(element, false);
  }

  /** Whether the failure says the connection to the server is gone (a connection error, in the failure or its causes). */
  public static boolean isRemoteProcessDown(@org.jetbrains.annotations.Nullable Throwable t) {
    for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
      if (c instanceof java.sql.SQLNonTransientConnectionException || c instanceof java.sql.SQLRecoverableException ||
          c instanceof java.net.SocketException || c instanceof java.io.EOFException) return true;
      if (c instanceof java.sql.SQLException e && e.getSQLState() != null && e.getSQLState().startsWith("08")) return true;
    }
    return false;
  }

  /** The name made fit for an identifier: lower case, runs of other characters than letters and digits as one '_'. */
  public static @org.jetbrains.annotations.NotNull String simplify(@org.jetbrains.annotations.NotNull String name) {
    return simplify(name, true);
  }

  /**
   * The name made fit for an identifier: each run of characters that are not letters, digits or '_' becomes one '_',
   * with none at the ends, and '_' before a leading digit; lower case when asked. A name with nothing left stays as it was.
   */
  public static @org.jetbrains.annotations.NotNull String simplify(@org.jetbrains.annotations.NotNull String name, boolean toLowerCase) {
    String s = name.replaceAll("[^\\p{L}\\p{N}_]+", "_").replaceAll("^_+|_+$", "");
    if (s.isEmpty()) return name;
    if (Character.isDigit(s.charAt(0))) s = "_" + s;
    return toLowerCase ? s.toLowerCase(java.util.Locale.ROOT) : s;
  }

  /** Runs the action on the UI thread later (after the current event). */
  public static void invokeLater(@org.jetbrains.annotations.NotNull Runnable action) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(action);
  }

  /** The data source whose URL names the file (a database kept in a file), or null. */
  public static @org.jetbrains.annotations.Nullable com.intellij.database.psi.DbDataSource findDataSourceByFile(
    @org.jetbrains.annotations.NotNull com.intellij.openapi.project.Project project, @org.jetbrains.annotations.NotNull com.intellij.openapi.vfs.VirtualFile file) {
    String path = file.getPath();
    for (com.intellij.database.psi.DbDataSource dataSource : com.intellij.database.psi.DbPsiFacade.getInstance(project).getDataSources()) {
      if (dataSource.getDelegate() instanceof com.intellij.database.dataSource.LocalDataSource local && local.getUrl() != null &&
          local.getUrl().contains(path)) {
        return dataSource;
      }
    }
    return null;
  }

  /** How many connections of the data source are open now. */
  public static int getActiveConnectionCount(@org.jetbrains.annotations.NotNull com.intellij.database.dataSource.LocalDataSource dataSource) {
    int n = 0;
    for (com.intellij.database.dataSource.DatabaseConnection c : com.intellij.database.dataSource.DatabaseConnectionManager.getInstance().getActiveConnections()) {
      if (c.getConnectionPoint().getDataSource().getUniqueId().equals(dataSource.getUniqueId())) n++;
    }
    return n;
  }

  /** The search path a console of the data source switches to by itself: the path given, when there is a data source to switch. */
  public static @org.jetbrains.annotations.Nullable SearchPath getAutoSwitchPath(@org.jetbrains.annotations.Nullable com.intellij.database.dataSource.LocalDataSource dataSource,
                                                                                @org.jetbrains.annotations.Nullable SearchPath path) {
    return dataSource == null ? null : path;
  }

  /** The kind of the database object the file holds (a database object's file, or a file of the object sources' storage), or null. */
  public static @org.jetbrains.annotations.Nullable com.intellij.database.model.ObjectKind getKind(@org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile file) {
    if (file instanceof com.intellij.database.vfs.DatabaseElementVirtualFileImpl f) return f.getObjectPath().getKind();
    return file == null ? null : com.intellij.database.dataSource.srcStorage.DbSrcUtils.getKind(file.getPath());
  }

  /** The data source the file is mapped to for running its statements, or null. */
  public static @org.jetbrains.annotations.Nullable com.intellij.database.psi.DbDataSource getForcedDataSourceForExec(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile vf = file == null ? null : file.getVirtualFile();
    com.intellij.database.dataSource.LocalDataSource mapped = vf == null ? null :
      com.intellij.database.dataSource.DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(file.getProject(), vf);
    return mapped == null ? null : com.intellij.database.psi.DbPsiFacade.getInstance(file.getProject()).findDataSource(mapped.getUniqueId());
  }

  /** The SQL dialect the file's statements run in, or null for a file that isn't SQL. */
  public static @org.jetbrains.annotations.Nullable com.intellij.sql.dialects.SqlLanguageDialect getLanguageDialectForExec(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile file) {
    return file instanceof com.intellij.sql.psi.SqlFile sqlFile ? sqlFile.getSqlLanguage() : null;
  }

  /** The data sources of the project that can run the file's statements: those that connect to a database. */
  public static @org.jetbrains.annotations.NotNull com.intellij.util.containers.JBIterable<com.intellij.database.psi.DbDataSource> getAllDataSourcesForExec(
    @org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile file) {
    if (file == null) return com.intellij.util.containers.JBIterable.empty();
    return com.intellij.util.containers.JBIterable.from(com.intellij.database.psi.DbPsiFacade.getInstance(file.getProject()).getDataSources())
      .filter(ds -> ds.getDelegate() instanceof com.intellij.database.dataSource.LocalDataSource);
  }

  /** The data sources of {@link #getAllDataSourcesForExec} whose SQL dialect is the file's (all of them for a file of plain SQL). */
  public static @org.jetbrains.annotations.NotNull com.intellij.util.containers.JBIterable<com.intellij.database.psi.DbDataSource> getAppropriateDataSourcesForExec(
    @org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile file) {
    com.intellij.util.containers.JBIterable<com.intellij.database.psi.DbDataSource> all = getAllDataSourcesForExec(file);
    if (file == null || file.getLanguage() == com.intellij.sql.psi.SqlLanguage.INSTANCE) return all;
    return all.filter(ds -> DbSqlUtilCore.getLanguage(ds).equals(file.getLanguage()));
  }

  /** The search path as a console's prompt shows it: its paths, the current first, by comma. */
  public static @org.jetbrains.annotations.NotNull String searchPathPresentation(@org.jetbrains.annotations.NotNull java.util.List<ObjectPath> paths) {
    java.util.List<String> names = new java.util.ArrayList<>();
    for (ObjectPath p : paths) names.add(p.getDisplayName());
    return String.join(", ", names);
  }

  /** The domain of a model column: its type as the model has it, of the logical type its type name tells; null when it has no type. */
  public static @org.jetbrains.annotations.Nullable com.intellij.database.data.types.domain.Domain getDomain(
    @org.jetbrains.annotations.NotNull com.intellij.database.model.DasTypedObject column) {
    com.intellij.database.model.DataType type = column.getDasType().toDataType();
    if (type.typeName.isEmpty()) return null;
    return new com.intellij.database.data.types.domain.Domain.Simple(type.getSpecification(), type.typeName,
                                                                      com.intellij.database.dbimport.ImportUtilCore.logicalType(type.typeName));
  }

  /**
   * Writes a condition on the column's value: {@code column = ?}, or {@code column IS NULL} for a null value ({@code <>} and
   * {@code IS NOT NULL} when negated), the column qualified when a qualifier is given. Gives the number of placeholders written.
   */
  public static int composeWhereItemWithParameters(@org.jetbrains.annotations.NotNull DdlBuilder builder,
                                                   @org.jetbrains.annotations.NotNull com.intellij.database.datagrid.GridColumn column,
                                                   boolean isNull, @org.jetbrains.annotations.Nullable String qualifier,
                                                   @org.jetbrains.annotations.NotNull com.intellij.database.Dbms dbms, boolean negate) {
    if (qualifier != null) builder.identifier(qualifier).symbol(".");
    builder.columnRef(column.getName());
    if (isNull) {
      builder.space().keywords(negate ? new String[]{"IS", "NOT", "NULL"} : new String[]{"IS", "NULL"});
      return 0;
    }
    builder.space().symbol(negate ? "<>" : "=").space().placeholder();
    return 1;
  }

  /** The search path of the databases holding the path's namespaces (what a session switches to by database), or null. */
  public static @org.jetbrains.annotations.Nullable SearchPath getDatabaseToSwitch(@org.jetbrains.annotations.Nullable SearchPath path) {
    return getNamespacesToSwitch(path, com.intellij.database.model.ObjectKind.DATABASE);
  }

  /** The search path of the schemas holding the path's namespaces (what a session switches to by schema), or null. */
  public static @org.jetbrains.annotations.Nullable SearchPath getSchemaToSwitch(@org.jetbrains.annotations.Nullable SearchPath path) {
    return getNamespacesToSwitch(path, com.intellij.database.model.ObjectKind.SCHEMA);
  }

  private static @org.jetbrains.annotations.Nullable SearchPath getNamespacesToSwitch(@org.jetbrains.annotations.Nullable SearchPath path,
                                                                                    @org.jetbrains.annotations.NotNull com.intellij.database.model.ObjectKind kind) {
    if (path == null) return null;
    java.util.List<ObjectPath> result = new java.util.ArrayList<>();
    for (ObjectPath p : path.getElements()) {
      ObjectPath namespace = p.findParent(kind, false);
      if (namespace != null && !result.contains(namespace)) result.add(namespace);
    }
    return result.isEmpty() ? null : SearchPath.of(result);
  }

  /**
   * The columns of the grid whose values find a row of the table again: its row id; else the columns of its primary key,
   * then of another key, when the grid has them all; else all columns but large objects and those the server computes.
   */
  public static @org.jetbrains.annotations.NotNull java.util.List<com.intellij.database.datagrid.GridColumn> getWhereClauseColumns(
    @org.jetbrains.annotations.Nullable com.intellij.database.model.DasObject table,
    @org.jetbrains.annotations.NotNull java.util.List<com.intellij.database.datagrid.GridColumn> columns,
    @org.jetbrains.annotations.NotNull com.intellij.database.Dbms dbms) {
    for (com.intellij.database.datagrid.GridColumn c : columns) {
      if (com.intellij.database.datagrid.GridUtilCore.isRowId(c)) return java.util.List.of(c);
    }
    if (table != null) {
      com.intellij.database.model.DasTableKey primary = DasUtil.getPrimaryKey(table);
      java.util.List<com.intellij.database.model.DasTableKey> keys = new java.util.ArrayList<>();
      if (primary != null) keys.add(primary);
      for (com.intellij.database.model.DasObject key : table.getDasChildren(com.intellij.database.model.ObjectKind.KEY)) {
        if (key instanceof com.intellij.database.model.DasTableKey k && k != primary) keys.add(k);
      }
      for (com.intellij.database.model.DasTableKey key : keys) {
        java.util.List<com.intellij.database.datagrid.GridColumn> keyColumns = new java.util.ArrayList<>();
        for (String name : key.getColumnNames()) {
          com.intellij.database.datagrid.GridColumn c = com.intellij.util.containers.ContainerUtil.find(columns, o -> o.getName().equals(name));
          if (c == null) break;
          keyColumns.add(c);
        }
        if (!keyColumns.isEmpty() && keyColumns.size() == key.getColumnNames().size()) return keyColumns;
      }
    }
    java.util.List<com.intellij.database.datagrid.GridColumn> result = new java.util.ArrayList<>();
    for (com.intellij.database.datagrid.GridColumn c : columns) {
      int type = c.getType();
      boolean lob = type == java.sql.Types.BLOB || type == java.sql.Types.CLOB || type == java.sql.Types.NCLOB ||
                    type == java.sql.Types.LONGVARBINARY || type == java.sql.Types.LONGVARCHAR || type == java.sql.Types.LONGNVARCHAR;
      if (!lob && !c.getAttributes().contains(com.intellij.database.datagrid.mutating.ColumnDescriptor.Attribute.COMPUTED)) result.add(c);
    }
    return result;
  }

  /**
   * The filter condition of the rows whose columns (by name) hold one row of the values, given as text: {@code a = 'x' AND
   * b = 'y'}, rows joined by OR; a null value is {@code IS NULL}. The names are written as the table's columns spell them.
   */
  public static @org.jetbrains.annotations.NotNull com.intellij.util.TriConsumer<DdlBuilder, java.util.List<com.intellij.database.model.DasColumn>, com.intellij.database.Dbms>
  defaultWhereCondition(@org.jetbrains.annotations.NotNull String @org.jetbrains.annotations.NotNull [] names,
                        @org.jetbrains.annotations.NotNull java.util.List<String[]> values,
                        @org.jetbrains.annotations.Nullable Version version) {
    return (builder, columns, dbms) -> {
      boolean grouped = values.size() > 1 && names.length > 1;
      for (int r = 0; r < values.size(); r++) {
        if (r > 0) builder.space().keyword("OR").space();
        if (grouped) builder.symbol("(");
        String[] row = values.get(r);
        for (int i = 0; i < names.length; i++) {
          String name = names[i];
          com.intellij.database.model.DasColumn column = com.intellij.util.containers.ContainerUtil.find(columns, c -> c.getName().equalsIgnoreCase(name));
          if (i > 0) builder.space().keyword("AND").space();
          builder.columnRef(column == null ? name : column.getName());
          String value = row != null && i < row.length ? row[i] : null;
          if (value == null) builder.space().keywords("IS", "NULL");
          else builder.space().symbol("=").space().plain("'" + value.replace("'", "''") + "'");
        }
        if (grouped) builder.symbol(")");
      }
    };
  }

  /** An alias for a subquery that no word of the query is: the base, else the base with the first free number (t, t1, t2...). */
  public static @org.jetbrains.annotations.NotNull String findFreeAlias(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project,
                                                                        @org.jetbrains.annotations.NotNull com.intellij.database.Dbms dbms,
                                                                        @org.jetbrains.annotations.NotNull String query,
                                                                        @org.jetbrains.annotations.NotNull String base) {
    java.util.Set<String> words = new java.util.HashSet<>();
    for (String w : query.toLowerCase(java.util.Locale.ROOT).split("[^\\p{L}\\p{N}_$]+")) words.add(w);
    String alias = base;
    for (int i = 1; words.contains(alias.toLowerCase(java.util.Locale.ROOT)); i++) alias = base + i;
    return alias;
  }

  /** A hash of a cell value that agrees with the grid's equality of values: arrays by their content, numbers by their value. */
  public static int valueHashCode(@org.jetbrains.annotations.Nullable Object o) {
    if (o instanceof byte[] bytes) return java.util.Arrays.hashCode(bytes);
    if (o instanceof Object[] array) return java.util.Arrays.deepHashCode(array);
    if (o instanceof java.math.BigDecimal d) return d.signum() == 0 ? 0 : d.stripTrailingZeros().hashCode();
    return java.util.Objects.hashCode(o);
  }
}
