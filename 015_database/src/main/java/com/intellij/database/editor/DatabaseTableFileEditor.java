/*
 * Shows a database table's rows in a data grid bound to a virtual file, and saves and restores the
 * grid's per-file state through getState and setState. That state covers column layout, filter,
 * sorting, page size, extractor, presentation mode, transposition and session name. Loading the
 * first page is deferred. The constructor picks a LoadingManager and calls onInit. The first
 * setState call may then trigger onEditorStateApplied, which decides whether loading starts now or
 * waits for reload. DeferredLoader instances live in a static map keyed by hook-up. Each waits
 * until the grid is shown and the table's data is available, then loads the first page and
 * completes a callback that navigation waits on. When no ordering is restored, the default
 * ordering text is built from a single numeric key column.
 */
package com.intellij.database.editor;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.data.types.LogicalType;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridSessionClient;
import com.intellij.database.datagrid.DataGridStartupActivity;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.DatabaseTableGridDataHookUp;
import com.intellij.database.datagrid.DbGridDataHookUpManager;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridEditorPanel;
import com.intellij.database.datagrid.GridFilterAndSortingComponent;
import com.intellij.database.datagrid.GridFilteringModel;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridPagingModel;
import com.intellij.database.datagrid.GridPresentationMode;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridSortingModel;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.RowSortOrder;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.extractors.BinaryDisplayType;
import com.intellij.database.extractors.DataExtractorFactories;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.DataExtractorProperties;
import com.intellij.database.extractors.DisplayType;
import com.intellij.database.extractors.NumberDisplayType;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.DataGridRequestPlace;
import com.intellij.database.script.generator.dml.ColumnsOrderBy;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.settings.CsvSettings;
import com.intellij.database.settings.DataGridSettings;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.DocumentReferenceManager;
import com.intellij.openapi.command.undo.DocumentReferenceProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManagerKeys;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.fileEditor.NavigatableFileEditor;
import com.intellij.openapi.fileEditor.impl.EditorHistoryManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.IntUnaryOperator;

import javax.swing.JComponent;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result panel is registered as a child disposable of the editor, so disposing the editor also
 * disposes the panel and its hook-up client.
 */
public final class DatabaseTableFileEditor
  extends TableEditorBase implements NavigatableFileEditor, DocumentReferenceProvider
{
  private final VirtualFile myFile;
  private final EditorTableResultPanel myResultPanel;
  private final JComponent myComponent;

  private final LoadingManager myLoadingManager;
  /**
   * Becomes true after the first setState call. Only that first call applies the default ordering
   * and notifies the loading manager, so later state restores do not start another load.
   */
  private boolean stateWasSet = false;
  /**
   * Captured at construction and written into the full state. On a later open, setState compares
   * it with the settings' page-size update time to decide whether the stored page size is stale.
   */
  private final long lastOpenedTimestamp = System.currentTimeMillis();
  private final @NotNull JComponent headerComponent;

  public DatabaseTableFileEditor(@NotNull Project project,
                                 @NotNull VirtualFile file,
                                 @NotNull DatabaseTableFileEditorProvider provider) {
    super(project);
    myFile = file;
    // The saved state is read before the hook-up is created because its session name picks the
    // session the hook-up uses. It is null when no full TableFileEditorState was stored.
    FileEditorState state = EditorHistoryManager.getInstance(project).getState(file, provider);
    String sessionName = state instanceof TableFileEditorState ? ((TableFileEditorState)state).sessionName : null;
    // The grid is configured in a fixed order: general configuration, then full-size table layout,
    // then floating paging, each applied to the same grid and appearance.
    BiConsumer<DataGrid, DataGridAppearance> configure = ((BiConsumer<DataGrid, DataGridAppearance>)DataGridUtil::configure)
      .andThen(GridUtil::configureFullSizeTable)
      .andThen(GridUtil::withFloatingPaging);
    myResultPanel = new DatabaseTableResultPanel(this, project,
                                                 DbGridDataHookUpManager.getInstance(project).getHookUp(file, this, sessionName),
                                                 configure);
    Disposer.register(this, myResultPanel);
    DataGridUtil.setupProgressIndicatingAuditor(myResultPanel);
    // Runs after the panel exists because it reaches into the panel's filter and sorting
    // components.
    adjustFilterAndSorting();

    // When data may be loaded right away, the instant manager is used and loading starts once
    // state is applied. Otherwise the delayed manager holds loading back until reload is called.
    if (DataGridStartupActivity.DataEditorConfigurator.isSafeToLoadData(project)) {
      myLoadingManager = new MyInstantLoadingManager();
    }
    else {
      myLoadingManager = new MyDelayedLoadingManager();
    }
    // For the delayed manager this registers the loading delay on the panel. For the instant
    // manager it does nothing.
    myLoadingManager.onInit();

    this.headerComponent = DataGridUtil.addGridHeaderComponent(myResultPanel, myFile);
    myComponent = UiDataProvider.wrapComponent(
      myResultPanel.getPanel(),
      sink -> sink.set(PlatformCoreDataKeys.HELP_ID, "reference.table.editor"));
    // Marks the editor as usable while indexing is in progress.
    putUserData(FileEditorManagerKeys.DUMB_AWARE, true);
  }

  /**
   * On the free tier, disables the filter panel and, when present, the sorting panel recursively.
   * The sorting panel may be null, in which case only the filter is affected.
   */
  private void adjustFilterAndSorting() {
    boolean isFreeTier = DbeTierUtilCore.isFreeTier();
    GridFilterAndSortingComponent filterAndSortingComponent = myResultPanel.getFilterComponent();
    UIUtil.setEnabledRecursively(filterAndSortingComponent.getFilterPanel().getComponent(), !isFreeTier);
    GridEditorPanel sortingPanel = filterAndSortingComponent.getSortingPanel();
    if (sortingPanel != null) {
      UIUtil.setEnabledRecursively(sortingPanel.getComponent(), !isFreeTier);
    }
  }

  @Override
  protected void uiDataSnapshot(@NotNull DataSink sink) {
    super.uiDataSnapshot(sink);
    DataGridUtil.uiDataSnapshot(sink, myResultPanel);
  }

  public @NotNull JComponent getHeaderComponent() {
    return headerComponent;
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  @Override
  public @NotNull DataGrid getDataGrid() {
    return myResultPanel;
  }

  @Override
  public boolean isValid() {
    return myFile.isValid();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  @Override
  public Collection<DocumentReference> getDocumentReferences() {
    return Collections.singletonList(DocumentReferenceManager.getInstance().create(myFile));
  }

  @Override
  public boolean canNavigateTo(@NotNull Navigatable navigatable) {
    return navigatable instanceof OpenDataFileDescriptor;
  }

  @Override
  public void navigateTo(@NotNull Navigatable navigatable) {
    if (navigatable instanceof OpenDataFileDescriptor) {
      OpenDataFileDescriptor descriptor = (OpenDataFileDescriptor)navigatable;
      descriptor.setFilterAndLoadData(myLoadingManager, myResultPanel);
      DeferredLoader.doWhenLoaded(myResultPanel, () -> descriptor.navigateTo(myResultPanel));
    }
  }

  @Override
  public @NotNull FileEditorState getState(@NotNull FileEditorStateLevel level) {
    if (level == FileEditorStateLevel.FULL) {
      TableFileEditorState state = new TableFileEditorState();
      updateColumnAttributes(state.columnAttributes);
      updateFilterState(state.filter);
      updateSortingState(state.mySorting);
      state.presentationMode = myResultPanel.getPresentationMode().name();
      updateExtractorFactoryState(state);
      state.transposed = getTransposedState();
      // The launch id is saved so that setState can restore the filter and sorting text only
      // within the same project launch. Histories are restored regardless.
      state.projectRestartId = DataGridStartupActivity.DataEditorConfigurator.getLaunchId(getProject());
      GridPagingModel<GridRow, GridColumn> pageModel = myResultPanel.getDataHookup().getPageModel();
      // -2 is stored when the page model has no explicitly set page size. Otherwise the current
      // size is stored.
      state.pageSize = pageModel.pageSizeSet() ? pageModel.getPageSize() : -2;
      DataGridSessionClient client = DataGridUtil.getDataGridClient(myResultPanel);
      // The session title is stored only when the session client exists and SessionsUtil says the
      // name must be saved. Otherwise it is null and the hook-up falls back to its own choice on
      // reopen.
      state.sessionName = client != null && SessionsUtil.needToSaveSessionName(client.getSession(), client) ?
                                                  client.getSession().getTitle() : null;
      state.lastOpenedTimestamp = lastOpenedTimestamp;
      return state;
    }
    else if (level == FileEditorStateLevel.NAVIGATION) {
      TableFileEditorLightState state = new TableFileEditorLightState();
      state.transposed = getTransposedState();
      return state;
    }
    else {
      return FileEditorState.INSTANCE;
    }
  }

  /**
   * Transposition is remembered only when auto-transpose is NEVER. Under ALWAYS, setState forces
   * transposition anyway. Under any other mode, false is recorded.
   */
  private boolean getTransposedState() {
    return DatabaseSettings.getSettings().getAutoTransposeMode() == DataGridSettings.AutoTransposeMode.NEVER
           && myResultPanel.getResultView().isTransposed();
  }

  /**
   * Stores an empty id when the file's factory equals the global one, or when the dbms is Mongo
   * and the file uses "JSON-Groovy.json.groovy". For example, global "A" with file "A" stores "",
   * while file "B" stores "B". applyExtractorFactory skips empty ids, so such files keep following
   * the default.
   */
  private void updateExtractorFactoryState(@NotNull TableFileEditorState state) {
    DataExtractorFactory globalFactory = DataExtractorProperties.getCurrentExtractorFactory(myResultPanel.getProject(),
                                                                                            GridUtil::suggestPlugin, CsvSettings.getSettings());
    DataExtractorFactory fileFactory = DataExtractorFactories.getExtractorFactory(myResultPanel, GridUtil::suggestPlugin);

    // An empty id is stored when the file uses the default factory
    state.extractorFactoryId = DataGridUtil.getDbms(myResultPanel).isMongo() && fileFactory.getId().equals("JSON-Groovy.json.groovy")
                               || globalFactory.getId().equals(fileFactory.getId()) ? "" : fileFactory.getId();
  }

  /**
   * Histories are always copied. The text is saved as null when it is blank, equals the generated
   * default ordering, or equals the hook-up's empty sorting text. On reopen the default is then
   * regenerated instead of replaying stale text.
   */
  private void updateSortingState(@NotNull TableFileEditorState.Sorting sortingState) {
    sortingState.history.clear();
    GridSortingModel<GridRow, GridColumn> sortingModel = myResultPanel.getDataHookup().getSortingModel();
    if (sortingModel != null) {
      sortingState.history.addAll(sortingModel.getHistory());
      String sortingText = StringUtil.nullize(sortingModel.getAppliedSortingText(), true);
      RowSortOrder.Type ordering = DatabaseSettings.getSettings().getDefaultTableOrdering();
      String generatedSortingText = generateSortingText(myResultPanel, ordering);
      sortingState.text = generatedSortingText.equals(sortingText)
                          ||
                          myResultPanel.getDataHookup().getSortingEmptyText().equals(sortingText)
                          ? null : sortingText;
    }
  }

  private void updateFilterState(@NotNull TableFileEditorState.Filter filterState) {
    // Captures whether the filter component is visible, independent of whether the filter text is
    // empty.
    filterState.enabled = myResultPanel.isFilteringComponentShown();
    GridFilteringModel model = myResultPanel.getDataHookup().getFilteringModel();
    // Without a filtering model, the saved text is "" and the history stays empty.
    filterState.text = model == null ? "" : model.getFilterText();
    filterState.history.clear();
    if (model != null) {
      filterState.history.addAll(model.getHistory());
    }
  }

  /**
   * Only columns that differ from their defaults are saved. A column is saved when it is hidden,
   * has a content language other than ANY, sits at a moved view position, or uses a display type
   * other than DETECT or NUMBER. Columns that are not low-level DataConsumer.Column instances, or
   * that carry HIDDEN or ROW_ID attributes, always count as enabled. They are therefore never
   * saved as user-hidden.
   */
  private void updateColumnAttributes(@NotNull List<TableFileEditorState.Column> columnAttributes) {
    columnAttributes.clear();
    GridModel<GridRow, GridColumn> model = myResultPanel.getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
    IntUnaryOperator column2View = myResultPanel.getRawIndexConverter().column2View();
    for (ModelIndex<GridColumn> column : model.getColumnIndices().asIterable()) {
      GridColumn gridColumn = model.getColumn(column);
      DataConsumer.Column lowLevel = ObjectUtils.tryCast(gridColumn, DataConsumer.Column.class);
      String name = gridColumn != null ? gridColumn.getName() : null;
      boolean enabled = myResultPanel.isColumnEnabled(column) ||
                        lowLevel == null ||
                        lowLevel.getAttributes().contains(ColumnDescriptor.Attribute.HIDDEN) ||
                        lowLevel.getAttributes().contains(ColumnDescriptor.Attribute.ROW_ID);
      Language language = myResultPanel.getContentLanguage(column);
      // Maps the model index to its view position. For example, a column at model index 2 shown
      // first gives rawIndex 0, which differs from 2, so its position is saved.
      int rawIndex = column2View.applyAsInt(column.value);
      DisplayType displayType = myResultPanel.getPureDisplayType(column);
      // Unnamed columns are skipped because attributes are keyed by name when restored.
      if (name != null && (!enabled ||
                           language != Language.ANY ||
                           rawIndex != column.value ||
                           (displayType != BinaryDisplayType.DETECT &&
                            displayType != NumberDisplayType.NUMBER))) {
        TableFileEditorState.Column state = new TableFileEditorState.Column();
        state.name = name;
        state.enabled = enabled;
        state.languageId = language.getID();
        state.position = TableFileEditorState.toSerializedPosition(rawIndex);
        state.binaryDisplayType = ObjectUtils.tryCast(displayType, BinaryDisplayType.class);
        state.numberDisplayType = ObjectUtils.tryCast(displayType, NumberDisplayType.class);
        columnAttributes.add(state);
      }
    }
  }

  @Override
  public void setState(@NotNull FileEditorState state) {
    TableFileEditorState s = ObjectUtils.tryCast(state, TableFileEditorState.class);
    TableFileEditorLightState lightState = ObjectUtils.tryCast(state, TableFileEditorLightState.class);
    DatabaseSettings settings = DatabaseSettings.getSettings();
    // Under AutoTransposeMode.ALWAYS transposition is forced. Otherwise the saved flag is OR-ed
    // in, so a saved false never overrides ALWAYS.
    boolean transpose = settings.getAutoTransposeMode() == DataGridSettings.AutoTransposeMode.ALWAYS;
    if (s != null) {
      // The stored page size is discarded when the settings' page size changed after this state
      // was saved. For example, saved at time 100 with settings updated at 200 gives the dbms
      // default page size.
      int pageSize = s.lastOpenedTimestamp < settings.getPageSizeUpdatedTimestamp()
        ? DbImplUtil.getPageSize(DataGridUtil.getDbms(getDataGrid()))
        : s.pageSize;
      //noinspection DataFlowIssue
      myResultPanel.getDataHookup().getPageModel().setPageSize(pageSize);
      applyColumnAttributes(s.columnAttributes);
      applyFilterState(s);
      applySortingState(s);
      applyExtractorFactory(s.extractorFactoryId);
      applyPresentationMode(s.presentationMode);
      transpose |= s.transposed;
    }
    else if (lightState != null) {
      transpose |= lightState.transposed;
    }
    myResultPanel.getResultView().setTransposed(transpose);
    // Runs only on the first setState, and not when an OpenDataFileDescriptor already loaded data
    // for this file. The default ordering is applied only if no saved sorting text will be
    // restored. Then the loading manager may start the initial load.
    if (!stateWasSet && !OpenDataFileDescriptor.isDataLoadedByDescriptor(myFile)) {
      if (!shouldRestoreOrderingText(s, getProject())) {
        setSortingText(DatabaseSettings.getSettings().getDefaultTableOrdering());
      }
      myLoadingManager.onEditorStateApplied();
    }
    stateWasSet = true;
  }

  /**
   * True only for a full state from the same project launch that carries non-null sorting text.
   * updateSortingState stores null for default or empty orderings.
   */
  private static boolean shouldRestoreOrderingText(@Nullable TableFileEditorState s, @NotNull Project project) {
    return s != null && shouldRestoreFilter(s, project) && s.mySorting != null && s.mySorting.text != null;
  }

  /**
   * Does nothing when the hook-up has no sorting model or the model has no document. The document
   * change runs inside a write action.
   */
  public static void setSortingText(@NotNull DataGrid grid, @NotNull String text) {
    GridSortingModel<GridRow, GridColumn> sortingModel = grid.getDataHookup().getSortingModel();
    Document document = sortingModel == null ? null : sortingModel.getDocument();
    if (document != null) {
      ApplicationManager.getApplication().runWriteAction(() -> document.setText(text));
    }
  }

  /**
   * If the table object is not yet resolved, generating the default ordering is postponed until
   * the data source is loaded. Otherwise it would produce "".
   */
  private void setSortingText(@NotNull RowSortOrder.Type type) {
    DasObject table = DataGridUtilCore.getDatabaseTable(myResultPanel);
    if (table != null) {
      setSortingText(myResultPanel, type);
      return;
    }
    DataGridUtil.doWhenDataSourceIsLoaded(myResultPanel, () -> setSortingText(myResultPanel, type));
  }

  public static void setSortingText(@NotNull DataGrid grid, @NotNull RowSortOrder.Type type) {
    setSortingText(grid, generateSortingText(grid, type));
  }

  /**
   * Returns "" for UNSORTED, for a grid without a resolved table, and when no suitable ordering
   * column exists.
   */
  private static @NotNull String generateSortingText(@NotNull DataGrid grid, @NotNull RowSortOrder.Type type) {
    if (type == RowSortOrder.Type.UNSORTED) {
      return "";
    }
    DasObject table = DataGridUtilCore.getDatabaseTable((CoreGrid)grid);
    return table == null ? "" : generateSortingText(grid, type, getColumnsForOrdering(table));
  }

  /**
   * Every column is paired with the same sort type. An ORDER BY is generated into a
   * dialect-specific DdlBuilder, and its statement text is returned. The result is "" when columns
   * are null or empty, the table or sorting document is missing, or the generated statement is
   * blank.
   */
  public static @NotNull String generateSortingText(@NotNull DataGrid grid,
                                                    @NotNull RowSortOrder.Type type,
                                                    @Nullable JBIterable<String> columns) {
    if (columns == null || columns.isEmpty()) return "";
    DasObject table = DataGridUtilCore.getDatabaseTable((CoreGrid)grid);
    if (table == null) return "";
    GridSortingModel<GridRow, GridColumn> sortingModel = grid.getDataHookup().getSortingModel();
    Document document = sortingModel == null ? null : sortingModel.getDocument();
    if (document == null) return "";
    DdlBuilder builder = DbImplUtil.createBuilderForUIExec(DataGridUtil.getDatabaseDialect(grid), table);
    List<Pair<String, RowSortOrder.Type>> order = columns.map(column -> new Pair<>(column, type)).toList();
    DmlUtilKt.dmlGenerator(DataGridUtil.getDbms(grid)).generate(DmlTaskKt.orderBy(new ColumnsOrderBy(order)).build(builder));
    String text = builder.getStatement();
    text = StringUtil.isEmptyOrSpaces(text) ? "" : text;
    return text;
  }

  /**
   * For the MONGO dbms, uses the column named "_id". Otherwise it uses the columns of the primary
   * key. The result is null unless exactly one column is found and it looks numeric. For example,
   * a two-column primary key gives size 2 and yields null.
   */
  private static @Nullable JBIterable<String> getColumnsForOrdering(@NotNull DasObject table) {
    Dbms dbms = DbImplUtilCore.getDbms(table);
    JBIterable<? extends DasTypedObject> columns;
    if (dbms.is(Dbms.MONGO)) {
      DasTypedObject idColumn = (DasTypedObject)table.getDasChildren(ObjectKind.COLUMN)
        .find(o -> o instanceof DasTypedObject && "_id".equals(((DasObject)o).getName()));
      if (idColumn == null) return null;
      columns = JBIterable.of(idColumn);
    }
    else {
      DasTableKey primaryKey = (DasTableKey)table.getDasChildren(ObjectKind.KEY)
        .find(o -> o instanceof DasTableKey && ((DasTableKey)o).isPrimary());
      if (primaryKey == null) return null;
      columns = JBIterable.from(primaryKey.getColumnsRef().resolveObjects());
    }
    if (columns.size() != 1) return null;
    // find returns the first column that fails the numeric test, so a null result means every
    // column passed. A column fails when its domain is null or its logical type is not NUMBER or
    // UNSIGNED_NUMBER. A FIXED_POINT_NUMBER passes only with scale 0, so DECIMAL(10,2) fails, and
    // under MONGO a domain named ObjectId passes.
    boolean allColumnsAreNumbers = columns.find(o -> {
      DasTypedObject column = (DasTypedObject)o;
      Domain domain = DbImplUtil.getDomain(column);
      return domain == null ||
             (!dbms.is(Dbms.MONGO) || !"ObjectId".equals(domain.simpleName())) &&
             domain.getLogicType() != LogicalType.UNSIGNED_NUMBER &&
             domain.getLogicType() != LogicalType.NUMBER &&
             (domain.getLogicType() != LogicalType.FIXED_POINT_NUMBER || column.getDasType().toDataType().getScale() != 0);
    }) == null;
    return allColumnsAreNumbers ? columns.map(DasTypedObject::getName) : null;
  }

  /**
   * An empty or null id means the default factory is kept. A found factory is applied only when it
   * supports text output.
   */
  private void applyExtractorFactory(String factoryId) {
    if (factoryId == null || factoryId.isEmpty()) {
      return;
    }
    DataExtractorFactory factory = DataExtractorFactories.findById(factoryId, GridUtil::suggestPlugin, CsvSettings.getSettings());
    if (factory != null && factory.supportsText()) {
      DataExtractorFactories.setExtractorFactory(myResultPanel, factory);
    }
  }

  /**
   * Unknown or outdated mode names make valueOf throw IllegalArgumentException. That exception is
   * swallowed, so the current presentation mode is kept.
   */
  private void applyPresentationMode(String serializedMode) {
    if (serializedMode == null) {
      return;
    }
    try {
      GridPresentationMode presentationMode = GridPresentationMode.valueOf(serializedMode);
      myResultPanel.setPresentationMode(presentationMode);
    }
    catch (IllegalArgumentException ignored) {
    }
  }

  /**
   * Builds a name-keyed map of initial column properties that the panel applies later. If two
   * entries share a name, the later one wins. An unknown language id falls back to ANY. A binary
   * display type is chosen over a number display type when both are present.
   */
  private void applyColumnAttributes(@Nullable List<TableFileEditorState.Column> attributes) {
    if (ContainerUtil.isEmpty(attributes)) {
      return;
    }

    Map<String, EditorTableResultPanel.InitialColumnProperties> properties = new HashMap<>(attributes.size());
    for (TableFileEditorState.Column column : attributes) {
      Language language = ObjectUtils.notNull(Language.findLanguageByID(column.languageId), Language.ANY);
      properties.put(
        column.name,
        new EditorTableResultPanel.InitialColumnProperties(
          column.enabled, language, column.position,
          ObjectUtils.chooseNotNull(column.binaryDisplayType, column.numberDisplayType)
        )
      );
    }
    if (!properties.isEmpty()) {
      myResultPanel.setInitialColumnProperties(properties);
    }
  }

  /**
   * The filter and sorting text are considered current only when the saved launch id equals this
   * launch's id. A state with a null id never matches a non-null launch id.
   */
  private static boolean shouldRestoreFilter(@NotNull TableFileEditorState s, @NotNull Project project) {
    return StringUtil.equals(s.projectRestartId, DataGridStartupActivity.DataEditorConfigurator.getLaunchId(project));
  }

  private void applySortingState(@NotNull TableFileEditorState s) {
    if (s.mySorting == null) {
      return;
    }
    List<String> history = s.mySorting.history != null ? s.mySorting.history : new ArrayList<>();
    GridSortingModel<GridRow, GridColumn> model = myResultPanel.getDataHookup().getSortingModel();
    if (model != null) {
      model.setHistory(history);
      if (shouldRestoreOrderingText(s, getProject())) setSortingText(myResultPanel, s.mySorting.text);
    }
  }

  private void applyFilterState(@NotNull TableFileEditorState s) {
    if (s.filter == null) {
      return;
    }
    // The history is restored even when the filter text itself is not, so past filters stay
    // available after a restart.
    List<String> history = s.filter.history != null ? s.filter.history : new ArrayList<>();
    GridFilteringModel model = myResultPanel.getDataHookup().getFilteringModel();
    if (model != null) {
      model.setHistory(history);
    }
    // In a different launch, the filter is reset to the hook-up's empty filter text instead of the
    // saved one.
    if (!shouldRestoreFilter(s, getProject())) {
      myResultPanel.setFilterText(getDataGrid().getDataHookup().getFilterEmptyText(), -1);
      return;
    }

    // toggleFilteringComponent flips visibility, so it is called only when the current visibility
    // differs from the saved one.
    if (myResultPanel.isFilteringComponentShown() != s.filter.enabled) {
      myResultPanel.toggleFilteringComponent();
    }
    myResultPanel.setFilterText(s.filter.text, -1);
    // The ignore flag is set only for non-empty restored text. Empty text leaves the flag
    // untouched.
    if (StringUtil.isNotEmpty(s.filter.text)) {
      myResultPanel.setIgnoreCurrentFilterText(true);
    }
  }

  /**
   * Holds loading back from construction until reload is called. Applying editor state does not
   * start loading. Reload lifts the delay and then installs the deferred loader.
   */
  private final class MyDelayedLoadingManager implements LoadingManager {
    @Override
    public void onInit() {
      DataGridStartupActivity.DataEditorConfigurator.delayLoading(myResultPanel);
    }

    @Override
    public void onEditorStateApplied() {

    }

    @Override
    public void reload() {
      DataGridStartupActivity.DataEditorConfigurator.disableLoadingDelay(myResultPanel);
      DeferredLoader.installOn(myResultPanel);
    }
  }

  /**
   * Starts loading as soon as the first editor state has been applied, or on reload. In both cases
   * loading still waits for DeferredLoader's visibility and data checks.
   */
  private class MyInstantLoadingManager implements LoadingManager {

    @Override
    public void onInit() {

    }

    @Override
    public void onEditorStateApplied() {
      DeferredLoader.installOn(myResultPanel);
    }

    @Override
    public void reload() {
      DeferredLoader.installOn(myResultPanel);
    }
  }

  /**
   * onInit is called from the constructor, and onEditorStateApplied from the first qualifying
   * setState. The manager is also handed to OpenDataFileDescriptor in navigateTo.
   */
  interface LoadingManager {
    void onInit();

    void onEditorStateApplied();

    void reload();
  }

  /**
   * Loads the first page of the table once the grid is shown and the table data becomes available.
   */
  private static final class DeferredLoader implements Disposable, Activatable {
    /**
     * Identity-keyed by hook-up, so at most one loader is registered per hook-up at a time. The
     * entry is removed in dispose, which lets a later installOn create a fresh loader.
     */
    private static final Map<DatabaseTableGridDataHookUp, DeferredLoader> LOADERS = ConcurrentCollectionFactory.createConcurrentIdentityMap();

    private final @NotNull DataGridSessionClient mySession;
    private final DataGrid myGrid;
    private final ActionCallback myInitialLoadCallback;
    private LoadingState myState;

    enum LoadingState {NONE, INITIATED, COMPLETED}

    /**
     * The loader is disposed together with the session client. The UI connector calls showNotify
     * the first time the grid component is shown, and the connector itself is disposed with the
     * grid.
     */
    private DeferredLoader(@NotNull DataGridSessionClient session, @NotNull DataGrid grid) {
      myInitialLoadCallback = new ActionCallback();
      myState = LoadingState.NONE;
      mySession = session;
      myGrid = grid;
      Disposer.register(mySession, this);
      Disposer.register(grid, UiNotifyConnector.Once.installOn(grid.getPanel().getComponent(), this));
    }

    /**
     * Does nothing when a loader already exists for the grid's hook-up, so repeated reloads before
     * completion share one pending load.
     */
    public static void installOn(@NotNull DataGrid grid) {
      DataGridSessionClient session = getTableHookUp(grid);
      if (!LOADERS.containsKey(session)) {
        LOADERS.put(session, new DeferredLoader(session, grid));
      }
    }

    /**
     * With no registered loader, the action runs immediately through ActionCallback.DONE.
     * Otherwise it runs when the initial load succeeds, and never if the load is rejected. The
     * wrapper drops the action if the grid is disposed first.
     */
    public static void doWhenLoaded(@NotNull DataGrid grid, @NotNull Runnable action) {
      DeferredLoader loader = LOADERS.get(getTableHookUp(grid));
      ActionCallback callback = loader == null ? ActionCallback.DONE : loader.myInitialLoadCallback;
      callback.doWhenDone(new DoWhenLoadedActionWrapper(grid, action));
    }

    private static @NotNull DataGridSessionClient getTableHookUp(@NotNull DataGrid grid) {
      //noinspection DataFlowIssue
      return (DataGridSessionClient)grid.getDataHookup();
    }

    /**
     * Moves from NONE to INITIATED only once. It shows a connecting message, re-checks on every
     * DbPsiFacade change through a bus connection disposed with the loader, and schedules one
     * check for later in case the data is already available.
     */
    @Override
    public void showNotify() {
      if (myState != LoadingState.NONE) return;
      myState = LoadingState.INITIATED;
      DataGridUtil.setProgressMessage(myGrid, DatabaseBundle.message("DataView.connecting"));
      mySession.getProject().getMessageBus().connect(this).subscribe(DbPsiFacade.TOPIC, (DbPsiFacade.Listener)o -> update());
      ApplicationManager.getApplication().invokeLater(this::update);
    }

    /**
     * Returns without action while the file is invalid or its database element cannot be found.
     * State is set to COMPLETED before loadTable so that later change notifications cannot start a
     * second load.
     */
    private void update() {
      VirtualFile virtualFile = mySession.getVirtualFile();
      DbElement element = virtualFile.isValid() ? DbImplUtilCore.findElement(mySession.getProject(), virtualFile) : null;
      if (element == null) return;
      if (myState != LoadingState.COMPLETED && DatabaseEditorHelper.isTableDataAvailable(element)) {
        myState = LoadingState.COMPLETED;
        loadTable();
      }
    }

    /**
     * A fresh request source identifies the initial load, so the listener ignores events from
     * other requests. The listener's disposable is a child of the loader and is removed when the
     * loader is disposed.
     */
    private void loadTable() {
      GridRequestSource initialLoadSource = new GridRequestSource(myGrid == null ? null : new DataGridRequestPlace((CoreGrid)myGrid));
      Disposable initialLoadDisposable = Disposer.newDisposable();
      Disposer.register(this, initialLoadDisposable);
      mySession.addRequestListener(new GridDataHookUp.RequestListener<GridRow, GridColumn>() {
        private String myErrorMessage;

        @Override
        public void error(@NotNull GridRequestSource source, @NotNull ErrorInfo errorInfo) {
          if (initialLoadSource == source) {
            // The error message is kept because requestFinished carries only a success flag, and
            // it is needed to reject the callback.
            myErrorMessage = errorInfo.getMessage();
          }
        }

        @Override
        public void updateCountReceived(@NotNull GridRequestSource source, int count) {}

        @Override
        public void requestFinished(@NotNull GridRequestSource source, boolean success) {
          if (initialLoadSource == source) {
            if (!success) {
              myInitialLoadCallback.reject(myErrorMessage);
            }
            else {
              myInitialLoadCallback.setDone();

            }
            // Disposing the loader after the initial request finishes removes it from LOADERS. A
            // later installOn can then register a new one.
            Disposer.dispose(DeferredLoader.this);
          }
        }
      }, initialLoadDisposable);
      mySession.getLoader().loadFirstPage(initialLoadSource);
    }

    @Override
    public void dispose() {
      LOADERS.remove(mySession);
    }

    /**
     * Runs its action at most once. Both dispose and run clear the action, so an action queued on
     * a callback does nothing if its grid was disposed first.
     */
    private static class DoWhenLoadedActionWrapper implements Runnable, Disposable {
      private Runnable myAction;

      DoWhenLoadedActionWrapper(@NotNull DataGrid grid, @NotNull Runnable action) {
        myAction = action;
        Disposer.register(grid, this);
      }

      @Override
      public void dispose() {
        myAction = null;
      }

      @Override
      public void run() {
        try {
          if (myAction != null) myAction.run();
        }
        finally {
          myAction = null;

          // Self-disposal unregisters the wrapper from the grid once it has run, so the grid does
          // not keep it alive.
          Disposer.dispose(this);
        }
      }
    }
  }
}
