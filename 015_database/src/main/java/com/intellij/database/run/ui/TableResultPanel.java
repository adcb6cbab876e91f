// Stand-in for the data grid platform: the grid of rows and columns (a table) over a hook-up: it shows the hook-up's model,
// the row numbers, the filter and ORDER BY editors, edits of cells, and keeps per-column settings (enabled, language,
// display type).
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridListener;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridEditorPanel;
import com.intellij.database.datagrid.GridFilterAndSortingComponent;
import com.intellij.database.datagrid.GridFilteringModel;
import com.intellij.database.datagrid.GridLoader;
import com.intellij.database.datagrid.GridMainPanel;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridMutator;
import com.intellij.database.datagrid.GridPresentationMode;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.SelectionModel;
import com.intellij.database.datagrid.GridSortingModel;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.datagrid.ResultView;
import com.intellij.database.extractors.BaseObjectFormatter;
import com.intellij.database.extractors.DatabaseObjectFormatterConfig;
import com.intellij.database.extractors.DisplayType;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.extractors.ObjectFormatterMode;
import com.intellij.database.run.RawSqlExpression;
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactory;
import com.intellij.database.run.ui.grid.editors.FormatBasedGridCellEditorFactory;
import com.intellij.database.run.ui.grid.editors.FormatBasedTableCellEditor;
import com.intellij.database.run.ui.grid.editors.GridCellEditorFactoryProvider;
import com.intellij.database.run.ui.grid.editors.RawSqlExpressionCellEditorFactory;
import com.intellij.database.run.ui.grid.GridColorSchemeUtil;
import com.intellij.database.run.ui.grid.GridColorsScheme;
import com.intellij.database.settings.DataGridAppearanceSettings;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;

public class TableResultPanel extends UserDataHolderBase implements DataGrid, ColumnModelModification {
  private final Project myProject;
  private final GridDataHookUp<GridRow, GridColumn> myHookUp;
  private final ActionGroup myPopupActions;
  private final ActionGroup myColumnHeaderActions;
  protected final @Nullable ActionGroup myGutterPopupActions;
  private final boolean myUseConsoleFonts;
  private final JBTable myTable;
  private final MyTableModel myTableModel = new MyTableModel();
  private final GridMainPanel myPanel;
  private final GridColorsScheme myColorsScheme;
  private final MyAppearance myAppearance = new MyAppearance();
  private final MyResultView myResultView;
  private final MySelection mySelection = new MySelection();
  private final MyFilterComponent myFilterComponent = new MyFilterComponent();
  protected final LayeredPaneWithSizer myLayeredPane = new LayeredPaneWithSizer();
  private final List<DataGridListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final com.intellij.openapi.util.SimpleModificationTracker myColumnModification = new com.intellij.openapi.util.SimpleModificationTracker();
  private final Set<Integer> myDisabledColumns = new HashSet<>();
  private final Set<Integer> myDisabledRows = new HashSet<>();
  private final Map<Integer, Language> myLanguages = new HashMap<>();
  private final Map<Integer, DisplayType> myDisplayTypes = new HashMap<>();
  private Function<DataGrid, ObjectFormatter> myFormatterProvider = g -> new BaseObjectFormatter();
  private GridPresentationMode myPresentationMode = GridPresentationMode.TABLE;
  private boolean mySortViaOrderBy = true;
  private boolean myFilteringShown;
  private boolean myDisposed;
  private com.intellij.database.run.ui.grid.GridMarkupModel myMarkupModel;

  public TableResultPanel(@NotNull Project project, @NotNull GridDataHookUp<GridRow, GridColumn> hookUp, @NotNull ActionGroup popupActions,
                          @NotNull BiConsumer<? super DataGrid, ? super DataGridAppearance> configurator) {
    this(project, hookUp, popupActions, null, GridUtil.getGridColumnHeaderPopupActions(), ActionGroup.EMPTY_GROUP, false, configurator);
  }

  public TableResultPanel(@NotNull Project project, @NotNull GridDataHookUp<GridRow, GridColumn> hookUp, @NotNull ActionGroup popupActions,
                          @Nullable ActionGroup gutterPopupActions, @NotNull ActionGroup columnHeaderActions, @NotNull ActionGroup rowHeaderActions,
                          boolean useConsoleFonts, @NotNull BiConsumer<? super DataGrid, ? super DataGridAppearance> configurator) {
    myProject = project;
    myHookUp = hookUp;
    myPopupActions = popupActions;
    myColumnHeaderActions = columnHeaderActions;
    myGutterPopupActions = gutterPopupActions;
    myUseConsoleFonts = useConsoleFonts;
    myColorsScheme = new GridColorsScheme(useConsoleFonts, DataGridAppearanceSettings.getSettings());
    myResultView = new MyResultView();
    myTable = myResultView;
    myTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
    myTable.setCellSelectionEnabled(true);
    myTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    GridColorSchemeUtil.setUpTableColors(myTable, myColorsScheme);
    myTable.setDefaultRenderer(Object.class, new com.intellij.database.run.ui.grid.TableCellImageCache.CachingCellRendererWrapper(
      myTable, new MarkupRenderer(myTable.getDefaultRenderer(Object.class))));
    myTable.getSelectionModel().addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) fireSelectionChanged();
    });
    // a selection moved along a row (its column alone) is a change too
    myTable.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) fireSelectionChanged();
    });
    JPanel center = new JPanel(new BorderLayout());
    center.add(myLayeredPane, BorderLayout.CENTER);
    createResultView();
    myPanel = new GridMainPanel(center, this);
    myPanel.setDataProvider(sink -> uiDataSnapshot(sink));
    myPanel.setTopComponent(myFilterComponent.getComponent());
    myFilterComponent.getComponent().setVisible(false);
    myHookUp.getDataModel().addListener(new GridModel.Listener<>() {
      @Override
      public void columnsAdded(@NotNull ModelIndexSet<GridColumn> columns) {
        structureChanged();
      }

      @Override
      public void columnsRemoved(@NotNull ModelIndexSet<GridColumn> columns) {
        structureChanged();
      }

      @Override
      public void rowsAdded(@NotNull ModelIndexSet<GridRow> rows) {
        dataChanged();
      }

      @Override
      public void rowsRemoved(@NotNull ModelIndexSet<GridRow> rows) {
        dataChanged();
      }

      @Override
      public void cellsUpdated(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns, GridRequestSource.@Nullable RequestPlace place) {
        dataChanged();
      }
    }, this);
    configurator.accept(this, myAppearance);
  }

  /** The view of the rows: the table in a scroll pane, filling the layered pane (subclasses add layers above it). */
  protected void createResultView() {
    myLayeredPane.add(new JBScrollPane(myTable), javax.swing.JLayeredPane.DEFAULT_LAYER);
  }

  /** Makes the view anew (e.g. when what it shows above the rows changed). */
  public void reloadPresentation() {
    myLayeredPane.removeAll();
    createResultView();
    myLayeredPane.revalidate();
    myLayeredPane.repaint();
  }

  /** Told that loading waits until the grid is shown or reloaded (the rows stay empty until then). */
  public void loadingDelayed() {
  }

  /**
   * A layered pane whose children fill it, except those with a {@link #SIZER}, which places them itself (given the pane).
   */
  public static class LayeredPaneWithSizer extends javax.swing.JLayeredPane {
    public static final com.intellij.openapi.util.Key<kotlin.jvm.functions.Function1<javax.swing.JLayeredPane, kotlin.Unit>> SIZER =
      com.intellij.openapi.util.Key.create("LayeredPaneWithSizer.SIZER");

    @Override
    public void doLayout() {
      for (java.awt.Component c : getComponents()) {
        var sizer = c instanceof javax.swing.JComponent j ? com.intellij.ui.ClientProperty.get(j, SIZER) : null;
        if (sizer != null) sizer.invoke(this);
        else c.setBounds(0, 0, getWidth(), getHeight());
      }
    }
  }

  private void onEdt(@NotNull Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) r.run();
    else SwingUtilities.invokeLater(r);
  }

  private void structureChanged() {
    myColumnModification.incModificationCount();
    onEdt(() -> {
      myTableModel.fireTableStructureChanged();
      for (DataGridListener l : myListeners) l.onContentChanged(this, null);
    });
  }

  @Override
  public @NotNull com.intellij.openapi.util.ModificationTracker getColumnModelModificationTracker() {
    return myColumnModification;
  }

  private void dataChanged() {
    onEdt(() -> {
      myTableModel.fireTableDataChanged();
      for (DataGridListener l : myListeners) l.onContentChanged(this, null);
    });
  }

  private void fireSelectionChanged() {
    for (DataGridListener l : myListeners) l.onSelectionChanged(this);
    myProject.getMessageBus().syncPublisher(DataGridListener.TOPIC).onSelectionChanged(this);
  }

  /** The columns shown: the enabled ones, in model order. */
  private @NotNull List<Integer> shownColumns() {
    List<Integer> result = new ArrayList<>();
    int count = myHookUp.getDataModel().getColumnCount();
    for (int i = 0; i < count; i++) if (!myDisabledColumns.contains(i)) result.add(i);
    return result;
  }

  private final class MyTableModel extends AbstractTableModel {
    @Override
    public int getRowCount() {
      return myHookUp.getDataModel().getRowCount();
    }

    @Override
    public int getColumnCount() {
      return shownColumns().size() + (myAppearance.myShowRowNumbers ? 1 : 0);
    }

    private int modelColumn(int viewColumn) {
      List<Integer> shown = shownColumns();
      int i = myAppearance.myShowRowNumbers ? viewColumn - 1 : viewColumn;
      return i >= 0 && i < shown.size() ? shown.get(i) : -1;
    }

    @Override
    public String getColumnName(int column) {
      int c = modelColumn(column);
      if (c < 0) return "#";
      GridColumn gc = myHookUp.getDataModel().getColumn(ModelIndex.of(c));
      return gc == null || gc.getName() == null ? "" : gc.getName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      int c = modelColumn(columnIndex);
      GridModel<GridRow, GridColumn> model = myHookUp.getDataModel();
      GridRow row = model.getRow(ModelIndex.of(rowIndex));
      if (c < 0) return row == null ? rowIndex + 1 : row.getRowNum();
      GridColumn column = model.getColumn(ModelIndex.of(c));
      if (row == null || column == null) return null;
      return getObjectFormatter().objectToString(column.getValue(row), column, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return isEditable() && modelColumn(columnIndex) >= 0;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      int c = modelColumn(columnIndex);
      if (c < 0) return;
      // the text typed is the value as the cell's editor factory parses it (a text not in its format sets nothing)
      Object value = aValue;
      // an editor closed with the cell's own text changes nothing
      if (aValue instanceof String text && text.equals(getValueAt(rowIndex, columnIndex))) return;
      if (aValue instanceof String text) {
        try {
          value = GridCellEditorFactoryProvider.parse(new GridCellRequest<>(TableResultPanel.this, ModelIndex.of(rowIndex), ModelIndex.of(c)), text);
        }
        catch (IllegalArgumentException e) {
          return;
        }
      }
      setCells(ModelIndexSet.of(rowIndex), ModelIndexSet.of(c), value);
    }
  }

  /** Paints the highlighted cells (getMarkupModel): the background of their attributes, else a box of their effect colour. */
  private final class MarkupRenderer implements javax.swing.table.TableCellRenderer {
    private final javax.swing.table.TableCellRenderer myDelegate;

    MarkupRenderer(@NotNull javax.swing.table.TableCellRenderer delegate) {
      myDelegate = delegate;
    }

    @Override
    public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                            int row, int column) {
      java.awt.Component c = myDelegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      com.intellij.database.run.ui.grid.CellAttributesKey key =
        myMarkupModel == null ? null : myMarkupModel.getCellAttributes(row, myTableModel.modelColumn(column));
      if (c instanceof JComponent jc) jc.setBorder(null);
      if (key == null) {
        if (!isSelected) c.setBackground(table.getBackground());
        return c;
      }
      com.intellij.openapi.editor.markup.TextAttributes attributes =
        com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme().getAttributes(key.attributes);
      if (attributes.getBackgroundColor() != null && !isSelected) c.setBackground(attributes.getBackgroundColor());
      else if (attributes.getEffectColor() != null && c instanceof JComponent jc) {
        jc.setBorder(javax.swing.BorderFactory.createLineBorder(attributes.getEffectColor()));
      }
      return c;
    }
  }

  private static final class MyAppearance implements DataGridAppearance {
    boolean myShowRowNumbers;
    DataGridAppearanceSettings.BooleanMode myBooleanMode = DataGridAppearanceSettings.BooleanMode.TEXT;

    @Override public void setResultViewShowRowNumbers(boolean show) { myShowRowNumbers = show; }
    @Override public void setBooleanMode(@NotNull DataGridAppearanceSettings.BooleanMode mode) { myBooleanMode = mode; }
    @Override public void setResultViewAdditionalRowsCount(int count) { }
    @Override public void setResultViewSetShowHorizontalLines(boolean show) { }
    @Override public void setResultViewStriped(boolean striped) { }
    @Override public void setResultViewVisibleRowCount(int count) { }
    @Override public void setTransparentColumnHeaderBackground(boolean transparent) { }
    @Override public void setTransparentRowHeaderBackground(boolean transparent) { }
    @Override public void setAnonymousColumnName(@NotNull String name) { }
    @Override public void setResultViewAllowMultilineColumnLabels(boolean allow) { }
    @Override public void setStriped(boolean striped) { }
  }

  /** The table the grid shows, as its result view. */
  private final class MyResultView extends com.intellij.database.run.ui.table.TableResultView {
    MyResultView() {
      super(myTableModel);
    }

    private boolean myTransposed;
    /** The editor the next edit of a cell starts with (editSelectedCellWithValue), else the table's own. */
    private javax.swing.table.TableCellEditor myNextEditor;

    @Override public @NotNull JComponent getComponent() { return this; }

    @Override
    public void editSelectedCellWithValue(@Nullable Object value, boolean requestFocus) {
      TableResultPanel.this.editSelectedCellWithValue(value);
      if (requestFocus && getEditorComponent() != null) getEditorComponent().requestFocusInWindow();
    }

    /** A cell whose editor factory makes editors in its format (a text field, a calendar button) is edited with one of them. */
    @Override
    public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
      if (myNextEditor != null) return myNextEditor;
      int c = myTableModel.modelColumn(column);
      GridCellRequest<GridRow, GridColumn> request = new GridCellRequest<>(TableResultPanel.this, ModelIndex.of(row), ModelIndex.of(c));
      if (c >= 0 && GridCellEditorFactoryProvider.provideEditorFactory(request) instanceof FormatBasedGridCellEditorFactory factory) {
        return new FormatBasedTableCellEditor(factory.createEditor(getProject(), request, null));
      }
      return super.getCellEditor(row, column);
    }

    @Override
    public void showFirstCell(int rowNumOnCurrentPage) {
      int row = Math.max(0, rowNumOnCurrentPage - 1);
      if (row < myTable.getRowCount()) myTable.scrollRectToVisible(myTable.getCellRect(row, 0, true));
    }

    @Override public void defaultBackgroundChanged() { myTable.setBackground(myColorsScheme.getDefaultBackground()); }
    @Override public boolean isTransposed() { return myTransposed; }
    @Override public void setTransposed(boolean transposed) { myTransposed = transposed; }

    /**
     * A cell's editor that the user starts (a key typed, a double click: an event) starts unless a guard of the grid refuses the edit
     * (a read-only file or table, a preview...): it tells why. An action that starts one has checked the grid itself.
     */
    @Override
    public boolean editCellAt(int row, int column, java.util.EventObject e) {
      if (e != null && isCellEditable(row, column) && !GridEditGuard.allowsEdit(TableResultPanel.this)) return false;
      return super.editCellAt(row, column, e);
    }

    @Override
    public boolean stopEditing() {
      return !myTable.isEditing() || myTable.getCellEditor().stopCellEditing();
    }

    @Override
    public void cancelEditing() {
      if (myTable.isEditing()) myTable.getCellEditor().cancelCellEditing();
    }

    @Override public void columnsAdded(@NotNull ModelIndexSet<GridColumn> columns) { structureChanged(); }
    @Override public void columnAttributesUpdated() { structureChanged(); }

    /** Rows the panel filters out (isRowFilteredOut) or disabled are shown one pixel high; the others at the table's height. */
    @Override
    public void searchSessionUpdated() {
      onEdt(() -> {
        for (int row = 0; row < myTable.getRowCount(); row++) {
          boolean hidden = myDisabledRows.contains(row) || isRowFilteredOut(ModelIndex.of(row));
          myTable.setRowHeight(row, hidden ? 1 : myTable.getRowHeight());
        }
      });
    }
  }

  private final class MySelection implements SelectionModel<GridRow, GridColumn> {
    private int viewToModelColumn(int viewColumn) {
      return myTableModel.modelColumn(viewColumn);
    }

    @Override
    public @NotNull ModelIndexSet<GridRow> getSelectedRows() {
      return ModelIndexSet.of(myTable.getSelectedRows());
    }

    @Override
    public @NotNull ModelIndexSet<GridColumn> getSelectedColumns() {
      List<Integer> result = new ArrayList<>();
      for (int c : myTable.getSelectedColumns()) {
        int m = viewToModelColumn(c);
        if (m >= 0) result.add(m);
      }
      return ModelIndexSet.of(result.stream().mapToInt(Integer::intValue).toArray());
    }

    @Override
    public @NotNull ModelIndex<GridRow> getLeadSelectionRow() {
      return ModelIndex.of(myTable.getSelectionModel().getLeadSelectionIndex());
    }

    @Override
    public @NotNull ModelIndex<GridColumn> getLeadSelectionColumn() {
      return ModelIndex.of(viewToModelColumn(myTable.getColumnModel().getSelectionModel().getLeadSelectionIndex()));
    }

    @Override public int getSelectedRowCount() { return myTable.getSelectedRowCount(); }
    @Override public int getSelectedColumnCount() { return myTable.getSelectedColumnCount(); }
    @Override public boolean isSelectionEmpty() { return myTable.getSelectionModel().isSelectionEmpty(); }

    private int viewColumn(int modelColumn) {
      List<Integer> shown = shownColumns();
      int i = shown.indexOf(modelColumn);
      return i < 0 ? -1 : i + (myAppearance.myShowRowNumbers ? 1 : 0);
    }

    @Override
    public void setRowSelection(@NotNull ModelIndexSet<GridRow> rows, boolean scroll) {
      myTable.clearSelection();
      for (int r : rows.asArray()) myTable.addRowSelectionInterval(r, r);
      if (scroll && !rows.isEmpty()) myResultView.showFirstCell(rows.first().asInteger() + 1);
    }

    @Override
    public void setColumnSelection(@NotNull ModelIndexSet<GridColumn> columns, boolean scroll) {
      myTable.getColumnModel().getSelectionModel().clearSelection();
      for (int c : columns.asArray()) {
        int v = viewColumn(c);
        if (v >= 0) myTable.addColumnSelectionInterval(v, v);
      }
    }

    @Override
    public void setSelection(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns) {
      setRowSelection(rows, false);
      setColumnSelection(columns, false);
    }

    @Override
    public void selectWholeRow() {
      if (myTable.getColumnCount() > 0) myTable.setColumnSelectionInterval(0, myTable.getColumnCount() - 1);
    }

    @Override
    public void selectWholeColumn() {
      if (myTable.getRowCount() > 0) myTable.setRowSelectionInterval(0, myTable.getRowCount() - 1);
    }

    @Override
    public void clearSelection() {
      myTable.clearSelection();
    }
  }

  private final class MyEditorPanel implements GridEditorPanel {
    private final JTextField myField = new JTextField();
    private final boolean myFilter;

    MyEditorPanel(boolean filter) {
      myFilter = filter;
      myField.addActionListener(e -> apply());
    }

    @Override public @NotNull JComponent getComponent() { return myField; }
    @Override public @NotNull String getText() { return myField.getText(); }
    @Override public void setText(@NotNull String text) { myField.setText(text); }

    @Override
    public void apply() {
      if (myFilter) {
        GridFilteringModel model = myHookUp.getFilteringModel();
        if (model != null) {
          model.setFilterText(getText());
          model.applyCurrentText();
          GridUtil.activeGridListener().onFilterApplied(TableResultPanel.this);
        }
      }
      else if (myHookUp.getSortingModel() instanceof com.intellij.database.datagrid.AbstractGridSortingModel<?, ?> model) {
        com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(() -> model.getDocument().setText(getText()));
        model.apply();
        GridUtil.activeGridListener().onSortingApplied(TableResultPanel.this);
      }
      getLoader().loadFirstPage(new GridRequestSource(new DataGridRequestPlace(TableResultPanel.this)));
    }
  }

  private final class MyFilterComponent implements GridFilterAndSortingComponent {
    private final MyEditorPanel myFilterPanel = new MyEditorPanel(true);
    private final MyEditorPanel mySortingPanel = new MyEditorPanel(false);
    private final JPanel myComponent = new JPanel(new BorderLayout());
    private final JPanel mySortingRow = new JPanel(new BorderLayout());

    MyFilterComponent() {
      JPanel filterRow = new JPanel(new BorderLayout());
      filterRow.add(new JLabel("WHERE "), BorderLayout.WEST);
      filterRow.add(myFilterPanel.getComponent(), BorderLayout.CENTER);
      mySortingRow.add(new JLabel("ORDER BY "), BorderLayout.WEST);
      mySortingRow.add(mySortingPanel.getComponent(), BorderLayout.CENTER);
      myComponent.add(filterRow, BorderLayout.NORTH);
      myComponent.add(mySortingRow, BorderLayout.SOUTH);
    }

    @Override public @NotNull JComponent getComponent() { return myComponent; }
    @Override public @NotNull GridEditorPanel getFilterPanel() { return myFilterPanel; }
    @Override public @NotNull GridEditorPanel getSortingPanel() { return mySortingPanel; }
    @Override public void toggleSortingPanel(boolean show) { mySortingRow.setVisible(show); }
    @Override public boolean isSortingPanelShown() { return mySortingRow.isVisible(); }
  }

  private final GridDataSupport myDataSupport = new GridDataSupport() {
    @Override
    public boolean hasPendingChanges() {
      GridMutator<GridRow, GridColumn> mutator = myHookUp.getMutator();
      return mutator != null && mutator.hasPendingChanges();
    }

    @Override public boolean hasUnparsedValues() { return false; }

    @Override
    public boolean isSubmitImmediately() {
      GridMutator<GridRow, GridColumn> mutator = myHookUp.getMutator();
      return mutator != null && mutator.isUpdateImmediately();
    }

    @Override
    public void revert(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns) {
      GridMutator<GridRow, GridColumn> mutator = myHookUp.getMutator();
      if (mutator != null) mutator.revert(new GridRequestSource(new DataGridRequestPlace(TableResultPanel.this)), rows, columns);
    }

    @Override
    public void revertAll() {
      revert(myHookUp.getDataModel().getRowIndices(), myHookUp.getDataModel().getColumnIndices());
    }
  };

  // DataGrid

  @Override public @NotNull Project getProject() { return myProject; }
  @Override public @NotNull GridDataHookUp<GridRow, GridColumn> getDataHookup() { return myHookUp; }

  @Override
  public @NotNull GridModel<GridRow, GridColumn> getDataModel(@NotNull DataAccessType accessType) {
    return myHookUp.getDataModel();
  }

  @Override
  public @NotNull ModelIndexSet<GridColumn> getVisibleColumns() {
    return ModelIndexSet.of(shownColumns().stream().mapToInt(Integer::intValue).toArray());
  }

  @Override
  public @NotNull ModelIndexSet<GridRow> getVisibleRows() {
    return myHookUp.getDataModel().getRowIndices();
  }

  @Override public @NotNull SelectionModel<GridRow, GridColumn> getSelectionModel() { return mySelection; }
  @Override public @NotNull GridMainPanel getPanel() { return myPanel; }
  @Override public @NotNull ResultView getResultView() { return myResultView; }
  @Override public @NotNull JComponent getPreferredFocusedComponent() { return myTable; }
  @Override public boolean isReady() { return !myDisposed && myHookUp.getBusyCount() == 0; }
  @Override public boolean isEmpty() { return myHookUp.getDataModel().getRowCount() == 0; }
  @Override public boolean isEditable() { return myHookUp.getMutator() != null && !myHookUp.isReadOnly(); }
  @Override public boolean isEditing() { return myResultView.isEditing(); }
  @Override public boolean stopEditing() { return myResultView.stopEditing(); }
  @Override public void cancelEditing() { myResultView.cancelEditing(); }
  @Override public @NotNull String getDisplayName() { return ""; }

  @Override public @NotNull ObjectFormatter getObjectFormatter() { return myFormatterProvider.apply(this); }

  @Override
  public void setObjectFormatterProvider(@NotNull Function<DataGrid, ObjectFormatter> provider) {
    myFormatterProvider = provider;
  }

  @Override public @NotNull GridDataSupport getDataSupport() { return myDataSupport; }
  @Override public @NotNull GridLoader getLoader() { return myHookUp.getLoader(); }
  @Override public @NotNull GridColorsScheme getColorsScheme() { return myColorsScheme; }
  @Override public @NotNull EditorColorsScheme getEditorColorsScheme() { return EditorColorsManager.getInstance().getGlobalScheme(); }
  @Override public @NotNull GridFilterAndSortingComponent getFilterComponent() { return myFilterComponent; }

  @Override
  public @NotNull String getFilterText() {
    GridFilteringModel model = myHookUp.getFilteringModel();
    return model != null ? model.getFilterText() : myFilterComponent.getFilterPanel().getText();
  }

  @Override
  public void setFilterText(@NotNull String text, int caretPosition) {
    myFilterComponent.getFilterPanel().setText(text);
    GridFilteringModel model = myHookUp.getFilteringModel();
    if (model != null) model.setFilterText(text);
  }

  @Override
  public void resetFilters() {
    setFilterText("", -1);
  }

  @Override public boolean isFilteringSupported() { return myHookUp.getFilteringModel() != null; }
  @Override public boolean isFilteringComponentShown() { return myFilteringShown; }

  @Override
  public void toggleFilteringComponent() {
    myFilteringShown = !myFilteringShown;
    myFilterComponent.getComponent().setVisible(myFilteringShown);
  }

  @Override public boolean isSortViaOrderBy() { return mySortViaOrderBy; }
  @Override public boolean isSortViaOrderBySupported() { return myHookUp.getSortingModel() != null; }
  @Override public void setSortViaOrderBy(boolean sortViaOrderBy) { mySortViaOrderBy = sortViaOrderBy; }

  @Override
  public @NotNull ActionCallback submit() {
    GridMutator<GridRow, GridColumn> mutator = myHookUp.getMutator();
    if (mutator == null || !mutator.hasPendingChanges()) return ActionCallback.DONE;
    GridRequestSource source = new GridRequestSource(new DataGridRequestPlace(this));
    mutator.submit(source);
    return source.getActionCallback();
  }

  @Override
  public void setCells(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns, @Nullable Object value) {
    setValueAt(rows, columns, value, true, null, new GridRequestSource(new DataGridRequestPlace(this)));
  }

  @Override
  public void setValueAt(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns, @Nullable Object value,
                         boolean allowImmediateUpdate, @Nullable Runnable moveToNextCellRunnable, @NotNull GridRequestSource source) {
    GridMutator<GridRow, GridColumn> mutator = myHookUp.getMutator();
    if (mutator == null) return;
    mutator.mutate(source, rows, columns, value, allowImmediateUpdate);
    for (DataGridListener l : myListeners) l.onValueEdited(this, value);
    if (moveToNextCellRunnable != null) moveToNextCellRunnable.run();
  }

  @Override
  public void editSelectedCellWithValue(@Nullable Object value) {
    ModelIndex<GridRow> row = mySelection.getLeadSelectionRow();
    ModelIndex<GridColumn> column = mySelection.getLeadSelectionColumn();
    GridColumn gridColumn = myHookUp.getDataModel().getColumn(column);
    if (!row.isValid(this) || gridColumn == null) return;
    GridCellRequest<GridRow, GridColumn> request = new GridCellRequest<>(this, row, column);
    GridCellEditorFactory factory = value instanceof RawSqlExpression ? RawSqlExpressionCellEditorFactory.INSTANCE
                                                                      : GridCellEditorFactoryProvider.provideEditorFactory(request);
    String text = value == null ? "" : value instanceof RawSqlExpression expression ? expression.getExpression() :
                  getObjectFormatter().objectToString(value, gridColumn, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY));
    myResultView.myNextEditor = new GridTableCellEditor(request, factory, String.valueOf(text));
    try {
      myTable.editCellAt(row.asInteger(), mySelection.viewColumn(column.asInteger()));
    }
    finally {
      myResultView.myNextEditor = null;
    }
  }

  @Override public @NotNull GridPresentationMode getPresentationMode() { return myPresentationMode; }
  @Override public void setPresentationMode(@NotNull GridPresentationMode mode) { myPresentationMode = mode; }

  @Override
  public boolean isColumnEnabled(@NotNull ModelIndex<GridColumn> column) {
    return !myDisabledColumns.contains(column.asInteger());
  }

  @Override
  public void setColumnEnabled(@NotNull ModelIndex<GridColumn> column, boolean enabled) {
    if (enabled) myDisabledColumns.remove(column.asInteger());
    else myDisabledColumns.add(column.asInteger());
    structureChanged();
  }

  public void setRowEnabled(@NotNull ModelIndex<GridRow> row, boolean enabled) {
    if (enabled) myDisabledRows.remove(row.asInteger());
    else myDisabledRows.add(row.asInteger());
    myResultView.searchSessionUpdated();
  }

  /** Whether the grid hides the row (a search or a subclass's rule); none here. */
  public boolean isRowFilteredOut(@NotNull ModelIndex<?> row) {
    return false;
  }

  /** The highlighted cells and headers. */
  public synchronized @NotNull com.intellij.database.run.ui.grid.GridMarkupModel getMarkupModel() {
    if (myMarkupModel == null) myMarkupModel = new com.intellij.database.run.ui.grid.GridMarkupModel(() -> onEdt(myTable::repaint));
    return myMarkupModel;
  }

  @Override
  public @NotNull Language getContentLanguage(@NotNull ModelIndex<GridColumn> column) {
    Language language = myLanguages.get(column.asInteger());
    if (language != null) return language;
    GridColumn c = myHookUp.getDataModel().getColumn(column);
    return c == null ? Language.ANY : getInitialContentLanguage(c);
  }

  @Override
  public void setContentLanguage(@NotNull ModelIndex<GridColumn> column, @NotNull Language language) {
    myLanguages.put(column.asInteger(), language);
  }

  @Override
  public @Nullable DisplayType getPureDisplayType(@NotNull ModelIndex<GridColumn> column) {
    return myDisplayTypes.get(column.asInteger());
  }

  @Override
  public void setDisplayType(@NotNull ModelIndex<GridColumn> column, @NotNull DisplayType displayType) {
    myDisplayTypes.put(column.asInteger(), displayType);
    for (DataGridListener l : myListeners) l.onCellDisplayTypeChanged(column, displayType);
    dataChanged();
  }

  @Override
  public @NotNull RawIndexConverter getRawIndexConverter() {
    return new RawIndexConverter() {
      @Override public @NotNull IntUnaryOperator column2View() { return c -> mySelection.viewColumn(c); }
      @Override public @NotNull IntUnaryOperator column2Model() { return myTableModel::modelColumn; }
      @Override public @NotNull IntUnaryOperator row2View() { return r -> r; }
      @Override public @NotNull IntUnaryOperator row2Model() { return r -> r; }
    };
  }

  @Override
  public void adaptForNewQuery() {
    myDisabledColumns.clear();
    myLanguages.clear();
    myDisplayTypes.clear();
  }

  /** Applies the initial settings of the columns again (after they were changed for the columns to come). */
  @Override
  public void columnAttributesUpdated() {
    myDisabledColumns.clear();
    List<GridColumn> columns = myHookUp.getDataModel().getColumns();
    for (int i = 0; i < columns.size(); i++) {
      if (isInitiallyDisabled(columns.get(i))) myDisabledColumns.add(i);
    }
    structureChanged();
  }

  @Override
  public void addDataGridListener(@NotNull DataGridListener listener, @NotNull Disposable disposable) {
    myListeners.add(listener);
    Disposer.register(disposable, () -> myListeners.remove(listener));
  }

  protected boolean isInitiallyDisabled(@NotNull GridColumn column) {
    return false;
  }

  protected @NotNull Language getInitialContentLanguage(@NotNull GridColumn column) {
    return Language.ANY;
  }

  protected int getInitialPosition(@NotNull GridColumn column) {
    return -1;
  }

  public @NotNull ActionGroup getPopupActions() {
    return myPopupActions;
  }

  public @NotNull ActionGroup getColumnHeaderActions() {
    return myColumnHeaderActions;
  }

  public boolean isUseConsoleFonts() {
    return myUseConsoleFonts;
  }

  protected void uiDataSnapshot(@NotNull DataSink sink) {
    sink.set(GridUtil.DATA_GRID_KEY, this);
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }

  @Override
  public String toString() {
    return "TableResultPanel(" + myHookUp + ")";
  }
}
