/*
 * Opens the database import dialog and fills its editor model with import sources and the mappings
 * that route each source into a target. The action keeps only the selected database objects that
 * can receive data and asks the user for files. It then builds one source element under the
 * dialog's root identity for each file, table or query. Each source then gets one or more mapping
 * elements pointing at an existing or newly created target table. Every element is made the same
 * way: `owner.create` allocates an identity, `controller.createStructureNodeModel` adds it to the
 * structure view, and the delegate from `owner.findOrCreate` is filled in. Mappings are created as
 * children of a source identity, so the source must exist first. Rows cached by earlier queries
 * are wrapped into a grid model and stored against their source identity.
 */
package com.intellij.database.dbimport.editor;

import com.intellij.database.Dbms;
import com.intellij.database.actions.ImportAction;
import com.intellij.database.data.types.SizeProvider;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGridListModel;
import com.intellij.database.datagrid.JdbcColumnDescriptor;
import com.intellij.database.datagrid.JdbcGridColumn;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.dbimport.AbstractDataSourceType;
import com.intellij.database.dbimport.CachedDataSourceType;
import com.intellij.database.dbimport.ImportInfo;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.dbimport.csv.CsvSourceType;
import com.intellij.database.dbimport.editor.data.CsvSourceData;
import com.intellij.database.dbimport.editor.data.DataSourceData;
import com.intellij.database.dbimport.editor.data.DbQuerySourceData;
import com.intellij.database.dbimport.editor.data.DbTableSourceData;
import com.intellij.database.dbimport.editor.data.MappingData;
import com.intellij.database.dbimport.editor.data.ScriptedSourceData;
import com.intellij.database.dbimport.editor.model.state.DbAutoDefinitionState;
import com.intellij.database.dbimport.scripted.ScriptedSourceType;
import com.intellij.database.loaders.DataLoader;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLikeTable;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.basic.WrapperElement;
import com.intellij.database.model.basic.WrapperElementFactory;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.references.BasicNameReference;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbTable;
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelper;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.applier.DbReferenceModelApplier;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.DbContextDataSourceElements;
import com.intellij.database.view.DbContextElementsKt;
import com.intellij.grid.scripting.impl.DataLoaderManager;
import com.intellij.grid.scripting.impl.ScriptedGridDataHookUp;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDE action that imports into the selected database objects, plus static entry points that open
 * the same dialog from other places with a given target and given sources.
 */
public final class DbImportAction extends DumbAwareAction {
  /**
   * BGT makes `update` run on a background thread, where the context elements for `getSelection`
   * are read.
   */
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /**
   * The action is shown only when at least one data source in the context has an element that
   * `ImportUtil.canBeConsumer` accepts; the tier adjustment then runs on the same presentation.
   */
  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(!getSelection(e).isEmpty());
    DbeTierUtil.adjustPaidTier(e);
  }

  /**
   * Each data source group is replaced by its group parents as database elements, filtered down to
   * import consumers, and groups left empty are dropped. `collect()` materializes the result, so
   * `actionPerformed` can read `first()` and then iterate the same selection again in the dialog.
   */
  private static @NotNull JBIterable<DbContextDataSourceElements<?>> getSelection(@NotNull AnActionEvent e) {
    return DbContextElementsKt.getContextDataSourceElements(e)
      .<DbContextDataSourceElements<?>>map(
        given -> given.parentsForGroups().<Object>asDbElements()
          .replace(elements -> elements.asIterable().filter(dbElement -> ImportUtil.canBeConsumer(dbElement)))
      )
      .filter(given -> given.asIterable().isNotEmpty())
      .collect();
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    JBIterable<DbContextDataSourceElements<?>> selection = getSelection(e);
    DbContextDataSourceElements<?> any = selection.first();
    // `first()` is null when no group qualifies, so the action does nothing.
    if (any == null) return;
    Project project = any.getProject();
    // Allows several files at once and jar files treated as files, but not folders.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, true, true, true, true);
    // The dialog opens only from the chooser callback, with every chosen file as a source and the
    // whole selection as targets; no database tables are passed as sources.
    FileChooser.chooseFiles(descriptor, project, null, files -> {
      showDialog(project, selection, files, JBIterable.empty(), DbImportDialog.InvocationType.IMPORT_ACTION_ON_DATABASE_OBJECT);
    });
  }

  /**
   * Single-target entry point. A null element yields an empty target list, so each file source
   * later gets one mapping with no data source and no table.
   */
  public static void showDialog(@NotNull Project project,
                                @Nullable DbElement element,
                                @NotNull List<VirtualFile> files,
                                @NotNull DbImportDialog.InvocationType invocation) {
    showDialog(project, element == null ? Collections.emptyList() : createTarget(project, element), files, JBIterable.empty(), invocation);
  }

  /**
   * Wraps the element together with the delegate of its data source, giving the same group shape
   * that `getSelection` produces.
   */
  private static @NotNull JBIterable<DbContextDataSourceElements<?>> createTarget(@NotNull Project project, @NotNull DbElement element) {
    JBIterable<DbContextDataSourceElements<?>> iterable = JBIterable.of((DbContextDataSourceElements<?>)new DbContextDataSourceElements<>(
      project, element.getDataSource().getDelegateDataSource(), JBIterable.of(element)));
    return iterable;
  }

  /**
   * Entry point for prepared sources: `first` of each pair decides the source kind, and `second`
   * supplies the column producers used to build a model for cached rows.
   */
  public static void showDialog(@NotNull final Project project,
                                @NotNull final List<Pair<ImportAction.SourceType, ImportInfo.Builder>> sources,
                                @Nullable final DbElement element,
                                @NotNull Dbms dbms,
                                @NotNull DbImportDialog.InvocationType invocation) {
    DbImportDialog.showDialog(new DbImportDialogPanel.ImportDialogBootstrapper(project, invocation) {
      @Override
      public @NotNull ElementIdentity<?> prepareTargetIdentity(@NotNull DbEditorModelController controller, @NotNull ElementOwner targetOwner) {
        // Every source created below becomes a child of this root identity.
        ElementIdentity<?> rootId = super.prepareTargetIdentity(controller, targetOwner);
        for (Pair<ImportAction.SourceType, ImportInfo.Builder> source : sources) {
          // A pair whose type matches none of the branches leaves `sourceId` null and gets no
          // mapping.
          ElementIdentity<?> sourceId = null;
          if (source.first instanceof CsvSourceType csv) {
            sourceId = createCsvSource(controller, targetOwner, rootId, csv.getFile());
          } else if (source.first instanceof ScriptedSourceType scripted) {
            sourceId = createScriptedSource(controller, targetOwner, rootId, scripted.getInputFile(), scripted.getLoader(), scripted.getFirstRowIsHeader());
          } else if (source.first instanceof AbstractDataSourceType db) {
            DbTable table = db.getTable();
            // Only a `CachedDataSourceType` carries rows. `cachedData != null` becomes the
            // source's use-cached flag, and only then is a grid model stored.
            final List<Object[]> cachedData = db instanceof CachedDataSourceType ? ((CachedDataSourceType)db).getRows() : null;
            // A default query over a known table becomes a table source. Anything else becomes a
            // query source, including a default query whose table is null.
            if (db.isDefaultQuery() && table != null) {
              sourceId = createDbTableSource(controller, targetOwner, rootId, table, cachedData != null);
            }
            else {
              // The namespace comes from resolving the current search path in the producer's data
              // source. It stays null when there is no path or no data source, or when the element
              // found is not a `BasicNamespace`.
              ObjectPath path = SearchPath.getCurrent(db.getSearchPath());
              DbDataSource dbDs = DbPsiFacade.getInstance(project).findDataSource(db.getProducerSystem().getUniqueId());
              LocalDataSource lds = DbImplUtilCore.getMaybeLocalDataSource(dbDs);
              BasicElement nsp = dbDs == null ? null : DbImplUtilCore.getMaybeBasicElement(path == null ? null : dbDs.findElement(path));
              // With no local data source the source is skipped. A blank producer name is turned
              // into null by `nullize`.
              sourceId = lds == null ? null : createDbQuerySource(targetOwner, rootId, lds, ObjectUtils.tryCast(nsp, BasicNamespace.class), StringUtil.nullize(db.getProducerName()), db.getQueryText(), cachedData != null);
            }
            // Cached rows are stored only when a source was actually created, keyed by that
            // source's identity.
            if (sourceId != null && cachedData != null) {
              DataGridListModel data = composeModel(cachedData, source.second.getProducers());
              DbImportCachedDataManager.getInstance(controller).setCachedData(sourceId, data);
            }
          }
          // The mapping targets the element passed in. A null element gives a mapping without a
          // target table.
          if (sourceId != null) {
            createMapping(controller, targetOwner, sourceId, element);
          }
        }
        return rootId;
      }
    });
  }

  /**
   * Row indexes and column indexes both follow list position. For example, 3 rows and 2
   * descriptors give rows 0, 1, 2 and columns 0, 1. Cell values are compared with
   * `GridCellEditorHelper.areValuesEqual`.
   */
  private static DataGridListModel composeModel(List<Object[]> rows, List<? extends ColumnDescriptor> columns) {
    DataGridListModel res = new DataGridListModel(GridCellEditorHelper::areValuesEqual);
    for (int i = 0; i < rows.size(); i++) {
      res.addRow(DataConsumer.Row.create(i, rows.get(i)));
    }
    List<DataConsumer.Column> modelColumns = new ArrayList<>(columns.size());
    for (int i = 0; i < columns.size(); i++) {
      modelColumns.add(asConsumerColumn(i, columns.get(i)));
    }
    res.setColumns(modelColumns);
    return res;
  }

  /**
   * The JDBC class name, size/scale and catalog/schema/table are read only when the descriptor
   * implements the matching type. Otherwise they fall back to null, or to -1 for size and scale.
   */
  private static @NotNull DataConsumer.Column asConsumerColumn(int i, ColumnDescriptor column) {
    JdbcColumnDescriptor jDesc = ObjectUtils.tryCast(column, JdbcColumnDescriptor.class);
    SizeProvider sp = ObjectUtils.tryCast(column, SizeProvider.class);
    JdbcGridColumn gc = ObjectUtils.tryCast(column, JdbcGridColumn.class);
    return new DataConsumer.Column(
      i, column.getName(), column.getType(), column.getTypeName(),
      jDesc == null ? null : jDesc.getJavaClassName(),
      sp == null ? -1 : sp.getSize(), sp == null ? -1 : sp.getScale(),
      gc == null ? null : gc.getCatalog(),
      gc == null ? null : gc.getSchema(),
      gc == null ? null : gc.getTable(),
      column.getAttributes()
    );
  }

  /**
   * File sources are created first, then table sources from `sourceSelection`. Each source is
   * mapped to every target in `targetSelection` via `createMappings`.
   */
  private static void showDialog(@NotNull Project project,
                                 @NotNull Iterable<DbContextDataSourceElements<?>> targetSelection,
                                 @NotNull Iterable<VirtualFile> sourceFiles,
                                 @NotNull Iterable<DbContextDataSourceElements<BasicTable>> sourceSelection,
                                 @NotNull DbImportDialog.InvocationType invocation) {
    DbImportDialog.showDialog(new DbImportDialogPanel.ImportDialogBootstrapper(project, invocation) {
      @Override
      public @NotNull ElementIdentity<?> prepareTargetIdentity(@NotNull DbEditorModelController controller, @NotNull ElementOwner targetOwner) {
        ElementIdentity<?> rootId = super.prepareTargetIdentity(controller, targetOwner);
        // The root needs its own structure node before children are registered under it.
        controller.createStructureNodeModel(rootId);

        for (VirtualFile file : sourceFiles) {
          ElementIdentity<?> fileSourceId = createFileSource(controller, targetOwner, rootId, file);
          createMappings(controller, targetOwner, fileSourceId, targetSelection);
        }
        for (DbContextDataSourceElements<BasicTable> dsElements : sourceSelection) {
          for (BasicTable table : dsElements.asIterable()) {
            // Tables picked as sources are read directly from the database, so the use-cached flag
            // is always false here.
            ElementIdentity<WrapperElement<DbTableSourceData>> dbId = createDbTableSource(controller, targetOwner, rootId, dsElements.getDataSource(), table, false);
            createMappings(controller, targetOwner, dbId, targetSelection);
          }
        }
        return rootId;
      }
    });
  }

  /**
   * Makes one mapping per `BasicElement` node across all groups, skipping any other nodes. If none
   * are found, a single mapping with no data source and no table is made, so every source still
   * gets at least one mapping.
   */
  private static void createMappings(@NotNull DbEditorModelController controller,
                                     @NotNull ElementOwner owner,
                                     @NotNull ElementIdentity<?> sourceId,
                                     @NotNull Iterable<DbContextDataSourceElements<?>> selection) {
    boolean created = false;
    for (DbContextDataSourceElements<?> dsElements : selection) {
      for (BasicElement element : dsElements.asNodes().asIterable().filter(BasicElement.class)) {
        createMapping(controller, owner, sourceId, dsElements.getDataSource(), element);
        created = true;
      }
    }
    if (!created) {
      createMapping(controller, owner, sourceId, null, null);
    }
  }

  /**
   * A scripted source is preferred when a data loader is registered for the file; otherwise the
   * file falls back to CSV. The header flag comes from the loader file config saved for that file.
   */
  private static @NotNull ElementIdentity<?> createFileSource(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner, @NotNull ElementIdentity<?> rootId, @NotNull VirtualFile file) {
    ElementIdentity<WrapperElement<ScriptedSourceData>> scriptedId = createScriptedSource(controller, owner, rootId, file, ScriptedGridDataHookUp.ScriptedLoaderFileConfig.Companion.get(file).getFirstRowIsHeader());
    if (scriptedId != null) {
      return scriptedId;
    }
    return createCsvSource(controller, owner, rootId, file);
  }

  /**
   * The CSV meta object is looked up as a child kind of the root's meta. If `findOrCreate` yields
   * no CSV delegate, the identity is still returned but has no path set.
   */
  private static @NotNull ElementIdentity<WrapperElement<CsvSourceData>> createCsvSource(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner, @NotNull ElementIdentity<?> rootId, @NotNull VirtualFile file) {
    BasicMetaObject<WrapperElement<CsvSourceData>> csvMeta = CsvSourceData.META.get(rootId.getMetaObject());
    ElementIdentity<WrapperElement<CsvSourceData>> csvId = owner.create(rootId, csvMeta);
    controller.createStructureNodeModel(csvId);
    CsvSourceData csv = WrapperElementFactory.getDelegate(owner.findOrCreate(csvId));
    if (csv != null) {
      csv.setPath(file.getPath());
    }
    return csvId;
  }

  /**
   * Returns null when no `DataLoader` matches the file, which `createFileSource` treats as "use
   * CSV".
   */
  private static @Nullable ElementIdentity<WrapperElement<ScriptedSourceData>> createScriptedSource(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner, @NotNull ElementIdentity<?> rootId, @NotNull VirtualFile file, @Nullable Boolean firstRowIsHeader) {
    DataLoader loader = DataLoaderManager.getInstance().findDataLoader(file, false);
    if (loader == null) return null;
    return createScriptedSource(controller, owner, rootId, file, loader, firstRowIsHeader);
  }

  /**
   * Stores the file path, the loader's id and the header flag. A null flag is stored as null.
   */
  private static @NotNull ElementIdentity<WrapperElement<ScriptedSourceData>> createScriptedSource(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner, @NotNull ElementIdentity<?> rootId, @NotNull VirtualFile file, @NotNull DataLoader loader, @Nullable Boolean firstRowIsHeader) {
    BasicMetaObject<WrapperElement<ScriptedSourceData>> scriptedMeta = ScriptedSourceData.META.get(rootId.getMetaObject());
    ElementIdentity<WrapperElement<ScriptedSourceData>> scriptedId = owner.create(rootId, scriptedMeta);
    controller.createStructureNodeModel(scriptedId);
    ScriptedSourceData scripted = WrapperElementFactory.getDelegate(owner.findOrCreate(scriptedId));
    if (scripted != null) {
      scripted.setPath(file.getPath());
      scripted.setLoader(loader.getId());
      scripted.setFirstRowIsHeader(firstRowIsHeader);
    }
    return scriptedId;
  }

  /**
   * Returns null when the element's delegate is not a `BasicLikeTable`. The prepared-sources
   * dialog then creates neither a source nor a mapping for it.
   */
  private static @Nullable ElementIdentity<WrapperElement<DbTableSourceData>> createDbTableSource(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner, @NotNull ElementIdentity<?> rootId, @NotNull DbElement element, boolean useCachedData) {
    BasicLikeTable table = ObjectUtils.tryCast(element.getDelegate(), BasicLikeTable.class);
    if (table != null) {
      return createDbTableSource(controller, owner, rootId, element.getDataSource().getDelegateDataSource(), table, useCachedData);
    }
    return null;
  }

  private static @NotNull ElementIdentity<WrapperElement<DbTableSourceData>> createDbTableSource(@NotNull DbEditorModelController controller,
                                                                                                 @NotNull ElementOwner owner,
                                                                                                 @NotNull ElementIdentity<?> rootId,
                                                                                                 @NotNull RawDataSource dataSource,
                                                                                                 @NotNull BasicLikeTable element,
                                                                                                 boolean useCachedData) {
    // Links the data source to the root, so the data source reference and table reference set
    // below belong to a registered data source.
    DataSourceData.Companion.registerDataSourceRoot(owner.getOriginal(), rootId, dataSource);
    BasicMetaObject<WrapperElement<DbTableSourceData>> dbMeta = DbTableSourceData.META.get(rootId.getMetaObject());
    ElementIdentity<WrapperElement<DbTableSourceData>> dbId = owner.create(rootId, dbMeta);
    controller.createStructureNodeModel(dbId);
    WrapperElement<DbTableSourceData> dbElement = owner.findOrCreate(dbId);
    DbTableSourceData db = WrapperElementFactory.getDelegate(dbElement);
    if (db != null) {
      db.setDataSourceRef(BasicNameReference.create(dataSource.getUniqueId()));
      // The table is stored as a portable reference from the new wrapper element, built with the
      // owner's resolve assistant.
      db.setTableRef(BasicMetaUtils.createPortableReference(dbElement, element, DbTableSourceData.TABLE_REF, owner.getResolveAssistant()));
      db.setUseCached(useCachedData);
    }
    return dbId;
  }

  private static @NotNull ElementIdentity<WrapperElement<DbQuerySourceData>> createDbQuerySource(@NotNull ElementOwner owner,
                                                                                                 @NotNull ElementIdentity<?> rootId,
                                                                                                 @NotNull RawDataSource dataSource,
                                                                                                 @Nullable BasicNamespace namespace,
                                                                                                 @Nullable String queryName,
                                                                                                 @NotNull String query,
                                                                                                 boolean useCachedData) {
    // Same data source registration as for table sources, since this source also refers to the
    // data source by its unique id.
    DataSourceData.Companion.registerDataSourceRoot(owner.getOriginal(), rootId, dataSource);
    BasicMetaObject<WrapperElement<DbQuerySourceData>> dbMeta = DbQuerySourceData.META.get(rootId.getMetaObject());
    ElementIdentity<WrapperElement<DbQuerySourceData>> dbId = owner.create(rootId, dbMeta);
    WrapperElement<DbQuerySourceData> dbElement = owner.findOrCreate(dbId);
    DbQuerySourceData db = WrapperElementFactory.getDelegate(dbElement);
    if (db != null) {
      db.setQueryName(queryName);
      db.setDataSourceRef(BasicNameReference.create(dataSource.getUniqueId()));
      // With no namespace, the reference stays null and only the query text and data source
      // identify the source.
      db.setNamespaceRef(namespace == null ? null : BasicMetaUtils.createPortableReference(dbElement, namespace, DbQuerySourceData.TARGET_REF, owner.getResolveAssistant()));
      db.setQuery(query);
      db.setUseCached(useCachedData);
    }
    return dbId;
  }

  /**
   * Adapter from a `DbElement`. A delegate that is not a `BasicElement` becomes null, which makes
   * the mapping target-less even though its data source is still set.
   */
  private static void createMapping(@NotNull DbEditorModelController controller,
                                    @NotNull ElementOwner owner,
                                    @NotNull ElementIdentity<?> sourceId,
                                    @Nullable DbElement element) {
    BasicElement delegate = element == null ? null : ObjectUtils.tryCast(element.getDelegate(), BasicElement.class);
    createMapping(controller, owner, sourceId, element != null ? element.getDataSource().getDelegateDataSource() : null, delegate);
  }

  /**
   * A data source registered here is recorded on the source identity, not on the root.
   */
  private static void createMapping(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner, @NotNull ElementIdentity<?> sourceId, @Nullable RawDataSource dataSource, @Nullable BasicElement element) {
    if (dataSource != null) {
      DataSourceData.Companion.registerDataSourceRoot(owner.getOriginal(), sourceId, dataSource);
    }

    BasicMetaObject<WrapperElement<MappingData>> mappingMeta = MappingData.META.get(sourceId.getMetaObject());
    // An identity in the original model exists only when both the data source and the element are
    // given. Otherwise the mapping has no target.
    ElementIdentity<?> id = dataSource != null && element != null ? owner.getOriginal().identify(element) : null;
    // A selected table is used as-is. Any other selected element, for example a schema, gets a new
    // table child as the target.
    ElementIdentity<BasicTable> tableId = id == null ? null : createMappingTarget(controller, owner, id);

    ElementIdentity<WrapperElement<MappingData>> mappingId = owner.create(sourceId, mappingMeta);
    controller.createStructureNodeModel(mappingId);
    WrapperElement<MappingData> mappingElement = owner.findOrCreate(mappingId);
    MappingData mapping = WrapperElementFactory.getDelegate(mappingElement);
    // Without a `MappingData` delegate the mapping element still exists but stays unconfigured.
    if (mapping == null) return;

    BasicTable tgt = tableId == null ? null : owner.findOrCreate(tableId);

    mapping.setDataSourceRef(dataSource == null ? null : BasicNameReference.create(dataSource.getUniqueId()));
    mapping.setSchemaRef(tgt == null ? null : DbReferenceModelApplier.asEditorRef(owner, mappingElement, tgt.getSchema(), MappingData.SCHEMA_REF));
    mapping.setTableRef(tgt == null ? null : DbReferenceModelApplier.asEditorRef(owner, mappingElement, tgt, MappingData.TABLE_REF));

    // `existing` is true only when the target is the selected table itself. A selected table T
    // gives definesTable=false and autoName=false. A selected schema gets a new table, so both
    // flags are true. No target at all also gives both flags true.
    boolean existing = tableId != null && tableId.equals(id);
    mapping.setDefinesTable(!existing);
    mapping.setAutoName(!existing);
    // the choices of the last import (ImportSettings)
    mapping.setDumpErrors(com.intellij.database.dbimport.ImportSettings.getWriteErrors());
    mapping.setInconvertibleAsNull(com.intellij.database.dbimport.ImportSettings.getInsertAsNull());
    mapping.setDisableConstraints(com.intellij.database.dbimport.ImportSettings.getImportModality());
  }

  /**
   * Returns null when the element's meta has no TABLE child kind, which leaves the mapping without
   * a table.
   */
  private static @Nullable ElementIdentity<BasicTable> createMappingTarget(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner, @NotNull ElementIdentity<?> id) {
    ElementIdentity<BasicTable> tableId = ElementIdentity.tryCast(id, BasicTable.class);
    if (tableId == null) {
      BasicMetaObject<BasicTable> tableMeta = BasicMetaUtils.findChild(id.getMetaObject(), ObjectKind.TABLE);
      if (tableMeta == null) return null;
      tableId = owner.create(id, tableMeta);
    }
    controller.createStructureNodeModel(tableId);
    // Only a freshly created table is taken out of manual mode; a table the user selected keeps
    // its definition state.
    if (tableId != id) {
      DbAutoDefinitionState autoState = DbAutoDefinitionState.resolve(controller, tableId);
      if (autoState != null) {
        autoState.setInManualMode(false);
      }
    }
    return tableId;
  }
}
