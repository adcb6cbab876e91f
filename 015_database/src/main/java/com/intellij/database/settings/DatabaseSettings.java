package com.intellij.database.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.sql.psi.SqlFileResolveMode;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The application settings of the database tools: data views, number and date formats, code generation, resolution. */
@State(name = "DatabaseSettings", storages = @Storage("databaseSettings.xml"))
public final class DatabaseSettings implements PersistentStateComponent<DatabaseSettings>, DataGridSettings,
                                               com.intellij.database.csv.CsvFormatsSettings {
  public static final Topic<Listener> TOPIC = Topic.create("database settings", Listener.class);

  /** Where a context live template's text goes. */
  public enum ContextTemplateTarget { OPEN_IN_NEW_CONSOLE, APPEND_TO_EXISTING_CONSOLE }

  private int pageSize = 500;
  private boolean limitPageSize = true;
  private int prefetchSize = 100;
  private int filtersHistorySize = 20;
  private int bytesLimitPerValue = 1024 * 1024;
  public int previewRows = 10;
  private boolean enablePagingInInEditorResultsByDefault = true;
  private @NotNull PagingDisplayMode pagingDisplayMode = PagingDisplayMode.DATA_EDITOR_TOOLBAR;
  private boolean disableGridFloatingToolbar;
  private boolean floatingToolbarCustomizable;
  private @NotNull AutoTransposeMode autoTransposeMode = AutoTransposeMode.NEVER;
  private boolean detectTextInBinaryColumns = true;
  private boolean detectUUIDInBinaryColumns = true;
  private boolean enableLocalFilterByDefault = true;
  private boolean enableImmediateCompletionInGridCells;
  private boolean showGeoAsBinary;
  private boolean editArrayAsText;
  private boolean sortTables = true;
  private boolean sortViaOrderBy = true;
  private boolean tableOrderingAsc = true;
  private boolean addToSortViaAltClick;
  public boolean loadSlowDocumentation;
  private boolean submitImmediately;
  private boolean enableEditSqlJoins = true;
  private boolean enableShowPreviewForSqlJoins = true;
  private boolean openingOfHttpsLinksAllowed = true;
  private boolean openingOfHttpLinksAllowed = true;
  private boolean openingOfLocalFileUrlsAllowed;
  private boolean webUrlWithoutProtocolAssumedHttp = true;
  /** The percentage of a table's rows its data editor reads (TABLESAMPLE); null: all rows. */
  private @org.jetbrains.annotations.Nullable String tableSamplingSize;

  public String decimalSeparator = ".";
  public boolean numberGroupingEnabled;
  public String numberGroupingSeparator = ",";
  public String infinity = "Infinity";
  public String nan = "NaN";
  public boolean numberPatternEnabled;
  public String numberPattern = "#.###";
  public boolean datePatternEnabled;
  public String datePattern = "yyyy-MM-dd";
  public boolean timePatternEnabled;
  public String timePattern = "HH:mm:ss";
  public boolean dateTimePatternEnabled;
  public String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
  public boolean zonedTimePatternEnabled;
  public String zonedTimePattern = "HH:mm:ss XXX";
  public boolean zonedDateTimePatternEnabled;
  public String zonedDateTimePattern = "yyyy-MM-dd HH:mm:ss XXX";

  public boolean confirmCancellation = true;
  public boolean skipRefactoringPreview;
  public boolean suggestDdlDumping = true;
  public @NotNull ContextTemplateTarget contextTemplateTarget = ContextTemplateTarget.OPEN_IN_NEW_CONSOLE;
  public boolean rememberFilterState = true;
  public @NotNull SqlFileResolveMode defaultResolveMode = SqlFileResolveMode.IN_CONTEXT;
  public @NotNull String customDelimiter = "";
  /** The resolve mode of consoles, under the name the settings' property references read: the Other page's Resolution. */
  public @NotNull SqlFileResolveMode getDefaultConsoleResolveMode() {
    return defaultResolveMode;
  }

  public void setDefaultConsoleResolveMode(@NotNull SqlFileResolveMode mode) {
    defaultResolveMode = mode;
  }
  /** The statement delimiter, under the name the settings' property references read: the Other page's custom delimiter. */
  public String getStatementDelimiter() {
    return customDelimiter;
  }

  public void setStatementDelimiter(String delimiter) {
    customDelimiter = delimiter;
  }
  /** Ask before closing an object editor with changes that were not applied: the Other page's confirmation of a cancellation. */
  public boolean getDdlConfirmLoss() {
    return confirmCancellation;
  }

  public void setDdlConfirmLoss(boolean confirm) {
    confirmCancellation = confirm;
  }
  /** Whether consoles of database systems with a server output (DBMS_OUTPUT) show it from the start. */
  public boolean enableDbmsOutput;
  /** The time zone values of zoned types are shown in; null: the program's. */
  public @org.jetbrains.annotations.Nullable String formattingTimeZone;
  /** Whether the explorer's filter stays on from one time to the next. */
  public boolean treeFilterIsSticky = true;
  /** Which outputs of a session show the Services view. */
  public @NotNull ShowServicesMode showServicesMode = ShowServicesMode.ALL;
  /** Whether the Services view, when it is a window of its own, takes the focus when it shows. */
  public boolean focusOnServicesInWindowMode;
  /** Whether the Services view lists the sessions the IDE opens for itself (introspection). */
  public boolean showInternalSessions;
  /** Whether a session's output shows in a tab of its own in the Services view. */
  public boolean showOutputInTab;
  /** Whether a console shows how long each query ran, however short. */
  public boolean alwaysShowQueryExecutionTime;
  /** Whether the parameters of a statement are asked for each time it runs. */
  public boolean alwaysReviewParameters;
  /** Whether new consoles show their results in the editor, under each statement. */
  public boolean notebookMode;
  /** Whether a session's view comes forward for the results of the client selected in it only. */
  public boolean showOnlySelectedClientOutput;

  /** Which outputs of a session show the Services view: each mode also shows what the modes after it do. */
  public enum ShowServicesMode { ALL, QUERYOUTPUT_ERRORS_RESULTSETS, ERRORS_RESULTSETS, RESULTSETS }
  private @NotNull UserPatterns userPatterns = new UserPatterns();

  public @NotNull UserPatterns getUserPatterns() { return userPatterns; }

  /**
   * How a run picks the statements when nothing is selected: execInside for a caret in statements (1 asks, 2 the
   * innermost element, 3 the smallest statement, 4 the largest, 5 the batch, 6 the whole script, 7 the script's tail),
   * execOutside for a caret outside them (1 nothing, 2 the whole script, 3 the tail), execSelection for a selection
   * (1 exactly one statement, 2 exactly the script, 3 expanded to whole statements); newTab opens the results in a new tab.
   */
  public static final class ExecOption {
    public boolean newTab;
    public int execInside = 1;
    public int execOutside = 1;
    public int execSelection = 1;

    @Override
    public boolean equals(Object o) {
      return o instanceof ExecOption other && newTab == other.newTab && execInside == other.execInside &&
             execOutside == other.execOutside && execSelection == other.execSelection;
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(newTab, execInside, execOutside, execSelection);
    }
  }

  /** The options of the Execute actions, the default one first (RunQueryAction.Alt1 to Alt3 read them by index). */
  public @NotNull java.util.List<ExecOption> execOptions = new java.util.ArrayList<>(java.util.List.of(new ExecOption(), new ExecOption(), new ExecOption()));

  public static @NotNull ExecOption getDefaultExecOption() {
    return getSettings().execOptions.get(0);
  }

  /** Whether new DDL mappings offer to dump their data source's DDL (the setting suggestDdlDumping, as a property reference names it). */
  public boolean getSuggestMappingDumping() {
    return suggestDdlDumping;
  }

  public void setSuggestMappingDumping(boolean value) {
    suggestDdlDumping = value;
  }

  public static @NotNull DatabaseSettings getSettings() {
    return ApplicationManager.getApplication().getService(DatabaseSettings.class);
  }

  /** Tells the open views that the settings changed. */
  public static void fireSettingsChanged() {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).settingsChanged();
  }

  @Override
  public @NotNull DatabaseSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull DatabaseSettings state) {
    try {
      for (Field f : DatabaseSettings.class.getDeclaredFields()) {
        if (Modifier.isStatic(f.getModifiers())) continue;
        Object value = f.get(state);
        if (value != null) f.set(this, value);
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  public @org.jetbrains.annotations.Nullable String getTableSamplingSize() { return tableSamplingSize; }

  public void setTableSamplingSize(@org.jetbrains.annotations.Nullable String size) { tableSamplingSize = size; }

  @Override
  public int getPageSize() { return pageSize; }

  @Override
  public void setPageSize(int pageSize) {
    if (this.pageSize != pageSize) pageSizeUpdatedTimestamp = System.currentTimeMillis();
    this.pageSize = pageSize;
  }

  private long pageSizeUpdatedTimestamp;

  /** When the page size was last changed (0: never): tables opened before keep no page size of their own. */
  public long getPageSizeUpdatedTimestamp() { return pageSizeUpdatedTimestamp; }

  public void setPageSizeUpdatedTimestamp(long timestamp) { pageSizeUpdatedTimestamp = timestamp; }

  @Override
  public boolean isLimitPageSize() { return limitPageSize; }

  @Override
  public void setLimitPageSize(boolean limitPageSize) { this.limitPageSize = limitPageSize; }

  public int getPrefetchSize() { return prefetchSize; }

  public void setPrefetchSize(int prefetchSize) { this.prefetchSize = prefetchSize; }

  @Override
  public int getFiltersHistorySize() { return filtersHistorySize; }

  @Override
  public void setFiltersHistorySize(int size) { filtersHistorySize = size; }

  @Override
  public int getBytesLimitPerValue() { return bytesLimitPerValue; }

  @Override
  public void setBytesLimitPerValue(int bytesLimitPerValue) { this.bytesLimitPerValue = bytesLimitPerValue; }

  public int getPreviewRows() { return previewRows; }

  public void setPreviewRows(int previewRows) { this.previewRows = previewRows; }

  public boolean isEnablePagingInInEditorResultsByDefault() { return enablePagingInInEditorResultsByDefault; }

  public void setEnablePagingInInEditorResultsByDefault(boolean enable) { enablePagingInInEditorResultsByDefault = enable; }

  @Override
  public @NotNull PagingDisplayMode getPagingDisplayMode() { return pagingDisplayMode; }

  @Override
  public void setPagingDisplayMode(@NotNull PagingDisplayMode mode) { pagingDisplayMode = mode; }

  @Override
  public boolean isDisableGridFloatingToolbar() { return disableGridFloatingToolbar; }

  @Override
  public void setDisableGridFloatingToolbar(boolean disable) { disableGridFloatingToolbar = disable; }

  @Override
  public boolean isFloatingToolbarCustomizable() { return floatingToolbarCustomizable; }

  @Override
  public void setFloatingToolbarCustomizable(boolean customizable) { floatingToolbarCustomizable = customizable; }

  @Override
  public @NotNull AutoTransposeMode getAutoTransposeMode() { return autoTransposeMode; }

  @Override
  public void setAutoTransposeMode(@NotNull AutoTransposeMode mode) { autoTransposeMode = mode; }

  @Override
  public boolean isDetectTextInBinaryColumns() { return detectTextInBinaryColumns; }

  @Override
  public void setDetectTextInBinaryColumns(boolean detect) { detectTextInBinaryColumns = detect; }

  @Override
  public boolean isDetectUUIDInBinaryColumns() { return detectUUIDInBinaryColumns; }

  @Override
  public void setDetectUUIDInBinaryColumns(boolean detect) { detectUUIDInBinaryColumns = detect; }

  @Override
  public boolean isEnableLocalFilterByDefault() { return enableLocalFilterByDefault; }

  @Override
  public void setEnableLocalFilterByDefault(boolean enable) { enableLocalFilterByDefault = enable; }

  @Override
  public boolean isEnableImmediateCompletionInGridCells() { return enableImmediateCompletionInGridCells; }

  @Override
  public void setEnableImmediateCompletionInGridCells(boolean enable) { enableImmediateCompletionInGridCells = enable; }

  @Override
  public boolean isShowGeoAsBinary() { return showGeoAsBinary; }

  @Override
  public void setShowGeoAsBinary(boolean showGeoAsBinary) { this.showGeoAsBinary = showGeoAsBinary; }

  @Override
  public boolean isEditArrayAsText() { return editArrayAsText; }

  @Override
  public void setEditArrayAsText(boolean editArrayAsText) { this.editArrayAsText = editArrayAsText; }

  public boolean isSortTables() { return sortTables; }

  /** The order a table's data opens in: ascending or descending as set, unsorted when tables are not sorted. */
  public @NotNull com.intellij.database.datagrid.RowSortOrder.Type getDefaultTableOrdering() {
    if (!sortTables) return com.intellij.database.datagrid.RowSortOrder.Type.UNSORTED;
    return tableOrderingAsc ? com.intellij.database.datagrid.RowSortOrder.Type.ASC : com.intellij.database.datagrid.RowSortOrder.Type.DESC;
  }

  public void setSortTables(boolean sortTables) { this.sortTables = sortTables; }

  @Override
  public boolean isSortViaOrderBy() { return sortViaOrderBy; }

  @Override
  public void setSortViaOrderBy(boolean sortViaOrderBy) { this.sortViaOrderBy = sortViaOrderBy; }

  public boolean isTableOrderingAsc() { return tableOrderingAsc; }

  public void setTableOrderingAsc(boolean asc) { tableOrderingAsc = asc; }

  @Override
  public boolean isAddToSortViaAltClick() { return addToSortViaAltClick; }

  public boolean isLoadSlowDocumentation() { return loadSlowDocumentation; }

  public void setAddToSortViaAltClick(boolean value) { addToSortViaAltClick = value; }

  /** Whether a grid's edits go to the database as soon as a cell is left (else on Submit). */
  public boolean isSubmitImmediately() { return submitImmediately; }

  public void setSubmitImmediately(boolean value) { submitImmediately = value; }

  /** Whether the rows of a query that joins several tables may be edited. */
  public boolean isEnableEditSqlJoins() { return enableEditSqlJoins; }

  public void setEnableEditSqlJoins(boolean value) { enableEditSqlJoins = value; }

  /** Whether edits of several tables are shown for review before they are submitted. */
  public boolean isEnableShowPreviewForSqlJoins() { return enableShowPreviewForSqlJoins; }

  public void setEnableShowPreviewForSqlJoins(boolean value) { enableShowPreviewForSqlJoins = value; }

  /** Which links of a grid's values open in the browser. */
  public boolean isOpeningOfHttpsLinksAllowed() { return openingOfHttpsLinksAllowed; }

  public void setIsOpeningOfHttpsLinksAllowed(boolean value) { openingOfHttpsLinksAllowed = value; }

  public boolean isOpeningOfHttpLinksAllowed() { return openingOfHttpLinksAllowed; }

  public void setIsOpeningOfHttpLinksAllowed(boolean value) { openingOfHttpLinksAllowed = value; }

  public boolean isOpeningOfLocalFileUrlsAllowed() { return openingOfLocalFileUrlsAllowed; }

  public void setIsOpeningOfLocalFileUrlsAllowed(boolean value) { openingOfLocalFileUrlsAllowed = value; }

  /** Whether a value such as www.example.com is opened as an http link. */
  public boolean isWebUrlWithoutProtocolAssumedHttp() { return webUrlWithoutProtocolAssumedHttp; }

  public void setIsWebUrlWithoutProtocolAssumedHttp(boolean value) { webUrlWithoutProtocolAssumedHttp = value; }

  public void setLoadSlowDocumentation(boolean load) { loadSlowDocumentation = load; }

  /** Hears that the settings changed. */
  public interface Listener {
    void settingsChanged();
  }

  /** The CSV formats, kept by {@link CsvSettings}. */
  @Override
  public @org.jetbrains.annotations.NotNull java.util.List<com.intellij.database.csv.CsvFormat> getCsvFormats() {
    return CsvSettings.getSettings().getCsvFormats();
  }
}
