/*
 * Static helpers for importing data into database tables. They open source files, plain or inside
 * a jar archive, as streams with any BOM skipped, and read rows and columns from a data grid. They
 * decide whether a database element can act as an import producer or consumer, and they build a
 * modifiable table model with its columns. Column lists pass through unambiguous, which renames
 * columns to dialect-computed unique names, and then drop row-id columns. instantiateTable
 * collects sample elements from the context namespace up to the root, and instantiate then creates
 * the element chain from the root down, copying properties from those samples.
 */
package com.intellij.database.dbimport;

import com.intellij.database.Dbms;
import com.intellij.database.actions.ImportEditorContext;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.GridUtilCore;
import com.intellij.database.datagrid.JdbcGridColumn;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbNamespace;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasUnresolvedTypeReference;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.Version;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public final class ImportUtil extends ImportUtilCore {

  private ImportUtil() {
  }

  /**
   * Each call builds a fresh error handler and notification listener factory for the new
   * ImportHead, so no handler state is shared between imports.
   */
  public static @NotNull ImportHead createImportHead(@NotNull Project project, @NotNull ImportInfo info, ReaderTask.@NotNull Source source) {
    ImportErrorHandler errorHandler = new ImportErrorHandlerImpl(project, info);
    ImportNotificationListenerFactory notificationListenerFactory = new ImportNotificationListenerFactoryImpl();
    return new ImportHead(project, info, source, errorHandler, notificationListenerFactory);
  }

  public static @NotNull InputStream getInputStream(@NotNull VirtualFile file) throws IOException {
    // Files seen through the jar file system are read from the local archive by a ZipFile; other
    // files are opened by their path. The BOM is skipped in both cases so parsers never see it as
    // the first character.
    InputStream stream = file.getFileSystem() instanceof JarFileSystem ? getInputStreamForZip(file) : new FileInputStream(file.getPath());
    return CharsetToolkit.inputStreamSkippingBOM(stream);
  }

  public static @NotNull List<? extends GridRow> getRows(@NotNull DataGrid grid) {
    // Rows come from the DATABASE_DATA model, the same model that getColumns and getVisibleColumns
    // read, so row cells and column numbers match.
    return grid.getDataModel(DataAccessType.DATABASE_DATA).getRows();
  }

  public static @Nullable BasicNamespace getContextNamespace(@NotNull ImportEditorContext context) {
    DbNamespace contextNamespace = context.getNamespace();
    // The context namespace is used only if it unwraps to a BasicNamespace; otherwise the data
    // source model's current root namespace is tried, and null is returned when neither casts.
    BasicNamespace namespace = contextNamespace == null ? null : ObjectUtils.tryCast(DbImplUtilCore.unwrap(contextNamespace), BasicNamespace.class);
    if (namespace == null) namespace = ObjectUtils.tryCast(context.getDataSource().getModel().getCurrentRootNamespace(), BasicNamespace.class);
    return namespace;
  }

  public static @NotNull @Unmodifiable List<? extends GridColumn> getColumns(@NotNull DataGrid grid) {
    // Renaming happens before row-id columns are filtered out, so names are looked up by each
    // column's original number.
    return ContainerUtil.filter(
      unambiguous(grid, grid.getDataModel(DataAccessType.DATABASE_DATA).getColumns()), Conditions.not(c -> GridUtilCore.isRowId(c)));
  }

  public static @NotNull @Unmodifiable List<? extends GridColumn> getVisibleColumns(@NotNull DataGrid grid) {
    ModelIndexSet<GridColumn> columns = grid.getVisibleColumns();
    List<GridColumn> res = new ArrayList<>(grid.getDataModel(DataAccessType.DATABASE_DATA).getColumns(columns));
    // Visible columns are sorted by column number, so the result's order does not depend on the
    // order of the visible index set.
    ContainerUtil.sort(res, Comparator.comparingInt(c -> c.getColumnNumber()));
    return ContainerUtil.filter(unambiguous(grid, res), Conditions.not(c -> GridUtilCore.isRowId(c)));
  }

  public static @NlsSafe @NotNull String getSqlTypeName(@Nullable Domain domain,
                                                        @NotNull ColumnDescriptor column,
                                                        @Nullable List<? extends GridRow> rows,
                                                        @NotNull Dbms dbms,
                                                        @Nullable("null means UNKNOWN") Version version) {
    // The same Dbms is passed for both Dbms parameters of the inherited overload.
    return getSqlTypeName(domain, column, rows, dbms, dbms, version);
  }

  /**
   * When the grid's hook-up reports a table type, the dialect yields one unique name per column
   * position, and each column with a name at its number is rebuilt as a DataConsumer.Column under
   * that name. Without a hook-up or a table type, the input list is returned unchanged. For
   * example, with three names, columns 0 to 2 are renamed and a column numbered 5 is kept as is.
   */
  private static @NotNull List<? extends GridColumn> unambiguous(@NotNull DataGrid grid, @NotNull List<? extends GridColumn> columns) {
    DatabaseGridDataHookUp hookUp = DataGridUtil.getDatabaseHookUp(grid);
    SqlTableType tableType = hookUp == null ? null: hookUp.getTableType();
    if (tableType == null) return columns;
    List<String> names = DbSqlUtil.getUnambiguousColumnNames(grid.getProject(), DataGridUtil.getDatabaseDialect(grid), tableType, null);
    List<GridColumn> res = new ArrayList<>();
    for (GridColumn column : columns) {
      if (column.getColumnNumber() >= names.size()) { // no unambiguous name for this column, keep it as is
        res.add(column);
        continue;
      }
      // Only JDBC columns carry a Java class name, size, scale, catalog, schema, table and
      // attributes; other columns get -1 for size and scale, null for the rest, and an empty
      // attribute set.
      JdbcGridColumn jdbcColumn = ObjectUtils.tryCast(column, JdbcGridColumn.class);
      res.add(new DataConsumer.Column(column.getColumnNumber(), names.get(column.getColumnNumber()), column.getType(), column.getTypeName(),
                                      jdbcColumn == null ? null : jdbcColumn.getJavaClassName(),
                                      jdbcColumn == null ? -1 : jdbcColumn.getSize(),
                                      jdbcColumn == null ? -1 : jdbcColumn.getScale(),
                                      jdbcColumn == null ? null : jdbcColumn.getCatalog(),
                                      jdbcColumn == null ? null : jdbcColumn.getSchema(),
                                      jdbcColumn == null ? null : jdbcColumn.getTable(),
                                      jdbcColumn == null ? Collections.emptySet() : jdbcColumn.getAttributes()));
    }
    return res;
  }

  private static @NotNull InputStream getInputStreamForZip(@NotNull VirtualFile file) throws IOException {
    // the zip file is closed together with the returned entry stream
    JarFileSystem fs = JarFileSystem.getInstance();
    // Each step resolves the local archive file, its jar root, and then the entry path relative to
    // that root; requireNonNull throws NullPointerException as soon as one of them cannot be
    // resolved.
    VirtualFile local = fs.getVirtualFileForJar(file);
    VirtualFile zipRoot = fs.getJarRootForLocalFile(Objects.requireNonNull(local));
    // The ZipFile opened here stays open until the returned stream is closed, because
    // MyDelegateInputStream closes it.
    final ZipFile zipFile = new ZipFile(Objects.requireNonNull(local).getPath());
    final ZipEntry entry = zipFile.getEntry(Objects.requireNonNull(VfsUtilCore.getRelativePath(file, Objects.requireNonNull(zipRoot))));
    return new MyDelegateInputStream(zipFile.getInputStream(entry), zipFile);
  }

  /**
   * Handles clicks on an "open_table" hyperlink in an import notification by opening the data of
   * the imported table. The table is looked up from its path only when the link is clicked. A null
   * data source, or a path that no longer resolves, makes the click do nothing.
   */
  static class OpenTableNotificationListener implements NotificationListener {
    private final DbDataSource mySystem;
    private final ObjectPath myTablePath;

    OpenTableNotificationListener(@Nullable DbDataSource system, @NotNull ObjectPath tablePath) {
      mySystem = system;
      myTablePath = tablePath;
    }

    @Override
    public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
      if (!"open_table".equals(event.getDescription())) return;
      DbElement dbTable = mySystem == null ? null : DbSqlUtilCore.findElement(mySystem, myTablePath);
      if (dbTable == null) return;
      DbNavigationUtils.navigateToData(dbTable, true);
    }
  }

  /**
   * A producer must be an element that can be connected to and whose kind is a data table; null
   * yields false.
   */
  public static boolean canBeProducer(@Nullable DbElement producer) {
    return producer != null && DbImplUtilCore.canConnectTo(producer) && DbImplUtilCore.isDataTable(producer.getKind());
  }

  public static boolean canBeConsumer(@Nullable DbElement consumer) {
    // The cheap structural check runs first. Then the element must be writable, connectable and
    // not busy with another import, and its DBMS must not be document-oriented.
    return canBeConsumerFast(consumer) && canConnectToAndModify(consumer) && !DbImplUtilCore.getDbms(consumer).in(Dbms.DOCUMENT_ORIENTED);
  }

  /**
   * Needs no connection. A namespace or data source qualifies only if it has a single top
   * namespace, and every consumer needs an ImportType.
   */
  public static boolean canBeConsumerFast(@Nullable DasObject consumer) {
    return consumer != null &&
           (!(consumer instanceof DasNamespace || consumer instanceof DbDataSource) || DbImplUtilCore.getTopSingleNamespace(consumer) != null) &&
           ImportType.of(consumer) != null;
  }

  /**
   * Same as canConnectToAndModify except that it does not check whether the element can be
   * connected to.
   */
  public static boolean canModify(@Nullable DbElement consumer) {
    return consumer != null && consumer.isWritable() && !DataImporter.isBusy(consumer);
  }

  public static boolean canConnectToAndModify(@Nullable DbElement consumer) {
    return consumer != null && consumer.isWritable() && DbImplUtilCore.canConnectTo(consumer) && !DataImporter.isBusy(consumer);
  }

  public static @Nullable BasicModTable instantiateTable(@NotNull ImportEditorContext context, BasicModModel model) {
    // The first TABLE meta object that casts to BasicModTable is used; requireNonNull throws if
    // the model has none.
    BasicMetaObject<BasicModTable> tableMeta = model.getMetaModel().findMetaObjects(ObjectKind.TABLE)
                                                    .filterMap(o -> o.tryCast(BasicModTable.class)).first();
    Objects.requireNonNull(tableMeta);
    BasicNamespace modelDataSource = getContextNamespace(context);
    // Walks from the context namespace through getParent until null and maps each element's meta
    // object to the element, giving samples for instantiate. A null context namespace gives an
    // empty map, so the table is created without copied properties.
    Map<? extends BasicMetaObject<?>, BasicElement> parents =
      JBIterable.<BasicElement>generate(modelDataSource, o -> o.getParent()).toReverseMap(o -> o.getMetaObject());
    return instantiate(model.getRoot(), tableMeta, parents);
  }

  /**
   * Each descriptor at index i becomes the column at one-based position i + 1 with the
   * descriptor's name. Its stored type is typeGetter(i), or UNKNOWN when that returns null. Three
   * descriptors fill positions 1, 2 and 3.
   */
  public static void fillTableColumns(@NotNull BasicModTable res, @NotNull List<? extends ColumnDescriptor> descriptors,
                                      @NotNull Function<? super Integer, String> typeGetter) {
    for (int i = 0; i < descriptors.size(); i++) {
      ColumnDescriptor column = descriptors.get(i);
      @SuppressWarnings("unchecked")
      ModPositioningNamingFamily<BasicModTableOrViewColumn> columns = (ModPositioningNamingFamily<BasicModTableOrViewColumn>)res.familyOf(ObjectKind.COLUMN);
      BasicModTableOrViewColumn modColumn = columns.renewAt((short)(i + 1), column.getName());
      String type = typeGetter.fun(i);
      modColumn.setStoredType(type == null ? DasTypeSystemBase.UNKNOWN : DasUnresolvedTypeReference.of(DataTypeFactory.of(type)));
    }
  }

  /**
   * Recursively creates the chain of elements for meta. If meta is not the root's meta and has a
   * modifiable parent meta, the parent is instantiated first and the new element comes from the
   * parent's family for meta. Otherwise the root itself is cast to meta. Say a table's meta has a
   * schema parent whose parent is the root's meta: the root is cast, a schema is created under it,
   * then a table under the schema. Each element whose meta has a sample in parents gets that
   * sample's properties.
   */
  public static @Nullable <T extends BasicModElement> T instantiate(@NotNull BasicRoot r,
                                                                    @NotNull BasicMetaObject<T> meta,
                                                                    @NotNull Map<? extends BasicMetaObject<?>, BasicElement> parents) {
    BasicMetaObject<BasicModElement> parentMeta = meta.getParent() == null ? null : meta.getParent().tryCast(BasicModElement.class);
    T res;
    if (meta != r.getMetaObject() && parentMeta != null) {
      BasicModElement parent = instantiate(r, parentMeta, parents);
      ModFamily<T> family = BasicMetaUtils.getFamily(parent, meta);
      // A parent without a family for meta yields null, and the caller receives null.
      res = family == null ? null : family.createNewOne();
    }
    else {
      res = meta.tryCast(r);
    }
    BasicElement sample = parents.get(meta);
    if (res != null && sample != null) {
      ModelLightCopier.copyProperties(sample, res, false, true);
    }
    return res;
  }

  /**
   * Immutable bundle of the inputs used to predict a column's SQL type: the target DBMS, an
   * optional data source, the column, and optional sample rows.
   */
  public static class ColumnTypePredictorInfo {
    public final @NotNull Dbms dbms;
    public final @Nullable DbDataSource dataSource;
    public final @NotNull ColumnDescriptor column;
    public final @Nullable List<? extends GridRow> rows;

    public ColumnTypePredictorInfo(@NotNull Dbms dbms,
                                   @Nullable DbDataSource dataSource,
                                   @NotNull ColumnDescriptor column,
                                   @Nullable List<? extends GridRow> rows) {
      this.dbms = dbms;
      this.dataSource = dataSource;
      this.column = column;
      this.rows = rows;
    }
  }

  /**
   * Forwards every read to the zip entry stream. Closing it also closes the ZipFile, so a caller
   * that only closes the returned stream still releases the archive.
   */
  private static final class MyDelegateInputStream extends InputStream {
    private final InputStream myStream;
    private final Closeable myCloseable;

    private MyDelegateInputStream(@NotNull InputStream stream, @NotNull Closeable closeable) {
      myStream = stream;
      myCloseable = closeable;
    }

    @Override
    public int read() throws IOException {
      return myStream.read();
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
      return myStream.read(b, off, len);
    }

    @Override
    public int read(@NotNull byte[] b) throws IOException {
      return myStream.read(b);
    }

    @Override
    public void close() throws IOException {
      // The entry stream is closed before the ZipFile that backs it.
      myStream.close();
      myCloseable.close();
    }
  }

  private static class ImportNotificationListenerFactoryImpl implements ImportNotificationListenerFactory {
    @Override
    public @NotNull NotificationListener createNotificationListener(@NotNull Project project, DbDataSource system, String path, @NotNull ObjectPath tablePath) {
      // The file listener exists only when an output path was given.
      GridUtil.FileNotificationListener fileNotificationListener = path == null ? null : new GridUtil.FileNotificationListener(project, path);
      OpenTableNotificationListener openTableNotificationListener = new OpenTableNotificationListener(system, tablePath);
      // Each hyperlink event goes to the file listener, if any, and then to the table listener;
      // the table listener ignores every description except "open_table".
      return (NotificationListener)(notification, event) -> {
        if (fileNotificationListener != null) fileNotificationListener.hyperlinkUpdate(notification, event);
        openTableNotificationListener.hyperlinkUpdate(notification, event);
      };
    }
  }
}
