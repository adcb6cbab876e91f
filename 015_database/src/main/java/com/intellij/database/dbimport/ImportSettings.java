/*
 * Saves the import dialog's choices and reads them back on a later import. store writes the
 * lock-table mode, the error directory, the write-errors flag and the insert-as-null flag as
 * application-level properties. When the import reads from another data source, store also keeps a
 * per-project XML list that maps a source data source and schema to the target data source and
 * schema. getTarget looks up that list for a given source. The boolean getters read the stored
 * flags and fall back to defaults until store has run.
 */
package com.intellij.database.dbimport;

import com.intellij.database.Dbms;
import com.intellij.database.actions.ImportSourceType;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbNamespace;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.XmlSerializationException;
import com.intellij.util.xmlb.XmlSerializer;
import com.intellij.util.xmlb.annotations.Tag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImportSettings {
  private static final Logger LOG = Logger.getInstance(ImportSettings.class);

  private static final String IMPORT_MODALITY = "import_modality_state";
  private static final String ERROR_DIRECTORY = "import_error_directory";
  private static final String WRITE_ERRORS = "import_write_errors";
  private static final String INSERT_AS_NULL = "insert_as_null";
  private static final String SCHEMA_MAPPING = "import_schema_mapping";


  public static void store(@NotNull ImportInfo info) {
    PropertiesComponent component = PropertiesComponent.getInstance();
    ImportType importType = info.getType();
    Dbms dbms = info.getContext().getDbms();
    DbDataSource dataSource = info.getContext().getDataSource();
    Version version = dataSource.getVersion();
    ImportManager manager = ImportManager.of(dbms, version);
    // Written only when the target table exists and the manager for this DBMS and version supports
    // fast mode; otherwise the value stored earlier is left unchanged.
    if (importType.tableExists() && manager.isSupportFastMode()) {
      component.setValue(IMPORT_MODALITY, String.valueOf(info.shouldLockTable()));
    }
    String errorRecordsPath = info.getErrorTaskInfo().getErrorRecordsPath();
    boolean writeErrors = errorRecordsPath != null;
    // Without an error path, the directory saved earlier stays in place, but the write-errors flag
    // below is still set to false.
    if (writeErrors) {
      component.setValue(ERROR_DIRECTORY, getErrorDirectory(errorRecordsPath));
    }
    component.setValue(WRITE_ERRORS, String.valueOf(writeErrors));
    component.setValue(INSERT_AS_NULL, info.isInsertAsNull());

    ImportSourceType inputType = info.getInputType();
    if (inputType instanceof AbstractDataSourceType) {
      saveTargetSchema(info, (AbstractDataSourceType)inputType);
    }
  }

  /**
   * Records where rows from the source schema were imported to. Nothing is written if the current
   * source schema or the target namespace has no object path.
   */
  private static void saveTargetSchema(@NotNull ImportInfo info, @NotNull AbstractDataSourceType inputType) {
    Project project = info.getContext().getProject();
    PropertiesComponent component = PropertiesComponent.getInstance(project);
    ObjectPath sourcePath = SearchPath.getCurrent(inputType.getSearchPath());
    DbNamespace namespace = info.getContext().getNamespace();
    ObjectPath targetPath = ObjectPaths.of(namespace);
    if (sourcePath == null || targetPath == null) return;

    ImportSchemaMapping mappings = deserialize(component.getValue(SCHEMA_MAPPING));
    // A missing or unreadable stored value starts an empty list, so a broken value is overwritten
    // by the save below.
    if (mappings == null) mappings = new ImportSchemaMapping();

    String sourceDataSourceId = inputType.myProducerLocalDataSource.getUniqueId();
    final DataSourceStorage storage = DataSourceStorage.getProjectStorage(project);
    // Drops the old entry for the same source, so the new one replaces it at the end of the list.
    // Also drops entries whose source data source no longer exists in the project.
    mappings.mapping.removeIf(m -> sourceEquals(m, sourceDataSourceId, sourcePath.serialize()) ||
                                   storage.getDataSourceById(m.sourceDataSourceId) == null);
    // With a limit of 20 and a new size of 10, a list of 21 entries keeps its last 10, and the add
    // below makes it 11. A list of 20 is left as is and grows to 21, so at most 21 entries are
    // ever stored.
    mappings.mapping = trimStart(mappings.mapping, 20, 10);

    mappings.mapping.add(new ImportSchemaMapping.ImportSchemaMappingItem(sourceDataSourceId, sourcePath.serialize(),
                                                                         namespace.getDataSource().getUniqueId(),
                                                                         targetPath.serialize()));
    component.setValue(SCHEMA_MAPPING, serialize(mappings));
  }

  // once the list grows past limit, only its last newSize items are kept
  private static <T> List<T> trimStart(@NotNull List<T> list, int limit, int newSize) {
    return list.size() <= limit ? list : list.subList(list.size() - newSize, list.size());
  }

  /**
   * Entries match on both the source data source id and the serialized source path. A null
   * argument never matches, because equals(null) returns false.
   */
  private static boolean sourceEquals(@NotNull ImportSchemaMapping.ImportSchemaMappingItem m,
                                      @Nullable String sourceDataSourceId,
                                      @Nullable String sourcePath) {
    return m.sourceDataSourceId.equals(sourceDataSourceId) &&
           m.sourcePath.equals(sourcePath);
  }

  @Nullable
  private static ImportSchemaMapping deserialize(@Nullable String value) {
    // Null means no mapping has been stored yet.
    if (value == null) return null;
    try {
      return XmlSerializer.deserialize(JDOMUtil.load(value), ImportSchemaMapping.class);
    }
    catch (IOException | JDOMException | XmlSerializationException e) {
      // Malformed stored XML is logged and treated as absent rather than thrown to the caller.
      LOG.error(e);
      return null;
    }
  }

  @NotNull
  private static String serialize(@NotNull ImportSchemaMapping mappings) {
    return JDOMUtil.write(XmlSerializer.serialize(mappings));
  }

  /**
   * Serialized through XmlSerializer under these tag names; the list of items is the whole
   * persisted state.
   */
  @Tag("schema-mapping")
  public static final class ImportSchemaMapping {
    private static final int MAX_SIZE = 20;

    @Tag("databases")
    public List<ImportSchemaMappingItem> mapping = new ArrayList<>();

    @Tag("schema-mapping-item")
    public static final class ImportSchemaMappingItem {
      @Tag("source-data-source-id") String sourceDataSourceId;
      @Tag("source-path") String sourcePath;

      @Tag("target-data-source-id") String targetDataSourceId;
      @Tag("target-path") String targetPath;

      /**
       * The no-argument constructor is what XmlSerializer uses to create items while
       * deserializing.
       */
      @SuppressWarnings("unused")
      ImportSchemaMappingItem() {
      }

      private ImportSchemaMappingItem(@NotNull String sourceDataSourceId,
                                      @NotNull String sourcePath,
                                      @NotNull String targetDataSourceId,
                                      @NotNull String targetPath) {
        this.sourceDataSourceId = sourceDataSourceId;
        this.sourcePath = sourcePath;
        this.targetDataSourceId = targetDataSourceId;
        this.targetPath = targetPath;
      }
    }
  }

  /**
   * Returns null when there is no source path, nothing is stored, no entry matches this data
   * source and path, the target data source no longer exists in project storage, or the stored
   * target path cannot be deserialized. Lookup uses the same key that saveTargetSchema
   * deduplicates on, so it finds the latest saved choice.
   */
  @Nullable
  public static Pair<LocalDataSource, ObjectPath> getTarget(@NotNull DasDataSource dataSource,
                                                            @Nullable ObjectPath sourcePath,
                                                            @NotNull Project project) {
    if (sourcePath == null) return null;
    ImportSchemaMapping mappings = deserialize(PropertiesComponent.getInstance(project).getValue(SCHEMA_MAPPING));
    if (mappings == null) return null;

    String sourcePathSerialized = sourcePath.serialize();
    ImportSchemaMapping.ImportSchemaMappingItem item =
      ContainerUtil.find(mappings.mapping, m -> sourceEquals(m, dataSource.getUniqueId(), sourcePathSerialized));
    LocalDataSource localDataSource =
      item == null ? null : DataSourceStorage.getProjectStorage(project).getDataSourceById(item.targetDataSourceId);
    ObjectPath targetPath = localDataSource == null ? null : ObjectPath.deserialize(item.targetPath);
    return localDataSource != null && targetPath != null ? Pair.create(localDataSource, targetPath) : null;
  }


  /**
   * Files.isDirectory is false for paths that do not exist, so a file path gives its parent, for
   * example "/tmp/out/err.csv" gives "/tmp/out". A bare relative name such as "err.csv" has no
   * parent and gives the user home directory.
   */
  @NotNull
  public static String getErrorDirectory(@NotNull String errorPath) {
    Path path = Paths.get(errorPath);
    Path dir = Files.isDirectory(path) ? path : path.getParent();
    return dir == null ? SystemProperties.getUserHome() : dir.toAbsolutePath().toString();
  }

  public static boolean getImportModality() {
    return get(IMPORT_MODALITY);
  }

  public static boolean getWriteErrors() {
    // Unlike the other flags, writing errors defaults to true when nothing has been stored.
    return get(WRITE_ERRORS, true);
  }

  public static boolean getInsertAsNull() {
    return get(INSERT_AS_NULL);
  }

  @Nullable
  public static String getErrorDirectory() {
    String value = PropertiesComponent.getInstance().getValue(ERROR_DIRECTORY);
    // A stored "/" counts the same as no directory.
    return value == null || value.equals("/") ? null : value;
  }

  private static boolean get(@NotNull String key) {
    return get(key, false);
  }

  private static boolean get(@NotNull String key, boolean defaultValue) {
    String value = PropertiesComponent.getInstance().getValue(key);
    // Boolean.parseBoolean reads any stored text other than "true", ignoring case, as false.
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
