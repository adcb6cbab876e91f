/*
 * Shows one side of a table diff as a read-only grid whose rows and columns the user can mark
 * included, excluded (drawn struck through) or removed (hidden but kept). TableDiffEditor wraps a
 * DiffTablePanel, a scrolling model over it, and a light virtual file that only tracks whether the
 * editor is still valid. DiffTablePanel keeps per-index inclusion states in two sparse int maps.
 * It draws strike lines in headers and applies REMOVED by disabling columns or rows, and it offers
 * highlighting and pixel-geometry helpers. GenericControlAction menu items read the selection,
 * write states through setState and then force a table repaint.
 */
package com.intellij.database.diff;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.Index;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.datagrid.ResultView;
import com.intellij.database.datagrid.ViewIndex;
import com.intellij.database.datagrid.ViewIndexSet;
import com.intellij.database.editor.TableEditorBase;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.TableResultPanel;
import com.intellij.database.run.ui.grid.CellAttributesKey;
import com.intellij.database.run.ui.grid.GridMarkupModel;
import com.intellij.database.run.ui.grid.GridRowHeader;
import com.intellij.database.run.ui.table.TableResultRowHeader;
import com.intellij.database.run.ui.table.TableResultView;
import com.intellij.database.vfs.fragment.TableDataFragmentFile;
import com.intellij.diff.DiffContext;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor for a single diff side; owns the panel and disposes it through the Disposer tree.
 */
public class TableDiffEditor extends TableEditorBase {
  private final DiffTablePanel myDataGrid;
  /**
   * Built from the panel in the constructor, so it always refers to this editor's own grid.
   */
  private final GridScrollingModel myScrollingModel;
  /**
   * Empty in-memory file, used only as a validity flag for isValid and cleared in dispose.
   */
  private final LightVirtualFile myFile;

  public TableDiffEditor(@NotNull DiffContext context, @NotNull GridDataHookUp<GridRow, GridColumn> hookUp) {
    super(context.getProject());
    // The configurators run in chain order on the same grid and appearance: the common grid setup,
    // then full-size table layout, then turning the local filter off by default.
    myDataGrid = new DiffTablePanel(this, context, hookUp, ((BiConsumer<DataGrid, DataGridAppearance>)DataGridUtil::configure).andThen(GridUtil::configureFullSizeTable).andThen(GridUtil::disableLocalFilterByDefault));
    myScrollingModel = new GridScrollingModel(getDataGrid());
    // Registering the panel as a child means disposing the editor also disposes the panel, its
    // alarm and its listeners.
    Disposer.register(this, myDataGrid);
    // Must come after myDataGrid is assigned, because getName reads the panel's display name; the
    // file's content is empty and only its validity is used.
    myFile = new LightVirtualFile(getName(), TableDataFragmentFile.MyFileType.INSTANCE, "");
  }

  @Override
  protected void uiDataSnapshot(@NotNull DataSink sink) {
    super.uiDataSnapshot(sink);
    // Adds the grid's data on top of the base editor data so grid-level actions can find it in the
    // context.
    DataGridUtil.uiDataSnapshot(sink, myDataGrid);
  }

  @Override
  public void dispose() {
    super.dispose();
    // After disposal isValid reports false, which lets holders of this editor detect it is gone.
    myFile.setValid(false);
  }

  public boolean isValid() {
    return myFile.isValid();
  }

  @Override
  public @Nullable VirtualFile getFile() {
    // Returns no file even though myFile exists; myFile is consulted only by isValid and dispose.
    return null;
  }

  @Override
  public @NotNull DiffTablePanel getDataGrid() {
    return myDataGrid;
  }

  public @NotNull GridScrollingModel getScrollingModel() {
    return myScrollingModel;
  }

  @Override
  public @NotNull String getName() {
    return myDataGrid.getDisplayName();
  }

  public static class DiffTablePanel extends TableResultPanel {
    /**
     * Turns a model index into its plain int through Index.asInteger; the selection helpers use it
     * to feed the int-keyed inclusion maps.
     */
    public static final Function<ModelIndex<?>,Integer> MI_AS_INT = index -> ((Index)index).asInteger();
    private final FileEditor myEditor;
    /**
     * Created with this panel as parent, so pending refresh requests are dropped when the panel is
     * disposed.
     */
    private final Alarm myAlarm;
    /**
     * Records every highlighting this panel adds, so clearHighlighting removes only its own
     * markup; concurrent so it can be appended and cleared without extra locking.
     */
    private final List<GridMarkupModel.Highlighting> myHighlightings = ContainerUtil.createConcurrentList();

    /**
     * Keyed by model row index; an absent key means ACTIVE, so only INACTIVE and REMOVED entries
     * are ever stored (see get and set).
     */
    private final Int2ObjectMap<InclusionState> myRowsInclusion = new Int2ObjectOpenHashMap<>();
    /**
     * Keyed by model column index, with the same absent-means-ACTIVE rule as the row map.
     */
    private final Int2ObjectMap<InclusionState> myColumnsInclusion = new Int2ObjectOpenHashMap<>();

    DiffTablePanel(@NotNull FileEditor editor,
                   @NotNull final DiffContext context,
                   final @NotNull GridDataHookUp<GridRow, GridColumn> hookUp,
                   @NotNull BiConsumer<DataGrid, DataGridAppearance> configurator) {
      // The table popup, gutter menu and header menus are all built from the static action arrays,
      // so the same three state changes appear everywhere.
      super(Objects.requireNonNull(context.getProject()), hookUp, createTableActionGroup(), createGutterActionGroup(), createHeaderActionGroup(), createHeaderActionGroup(), false, configurator);
      myAlarm = new Alarm(this);
      myEditor = editor;
      ResultView resultView = getResultView();
      if (resultView instanceof TableResultView) {
        TableResultView table = (TableResultView)resultView;
        // Header renderer that paints the usual name, then draws a strike line across it when that
        // model column is INACTIVE.
        table.getTableHeader().setDefaultRenderer(new TableResultView.MyCellRenderer(table) {
          @Override
          protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            strikeColumn(g, getNameRect(), getModelIdx());
          }
        });
        // A column drag schedules a delayed refresh; releasing the mouse cancels it and, if one
        // was pending (non-zero count), refreshes at once.
        table.getTableHeader().addMouseListener(new MouseAdapter() {
          @Override
          public void mouseReleased(MouseEvent e) {
            if (myAlarm.cancelAllRequests() != 0) {
              table.tableChanged(null);
            }
          }
        });

        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
          @Override
          public void columnAdded(TableColumnModelEvent e) {
          }

          @Override
          public void columnRemoved(TableColumnModelEvent e) {
          }

          @Override
          public void columnMoved(TableColumnModelEvent e) {
            // A move that keeps the same index changes nothing, so it schedules no refresh.
            if (e.getFromIndex() == e.getToIndex()) return;
            // Each real move restarts a one-second timer, so a long drag repaints once, after
            // moves stop or at mouse release.
            myAlarm.cancelAllRequests();
            myAlarm.addRequest(() -> table.tableChanged(null), 1000);
          }

          @Override
          public void columnMarginChanged(ChangeEvent e) {
          }

          @Override
          public void columnSelectionChanged(ListSelectionEvent e) {
          }
        });
      }
    }

    /**
     * Builds a hash set once and returns a condition that is true for values outside it; for vals
     * {1, 3} over 0..4 it keeps 0, 2 and 4.
     */
    private static Condition<Integer> skip(final int[] vals) {
      final IntSet skip = new IntOpenHashSet(vals);
      return new Condition<>() {
        @Override
        public boolean value(Integer integer) {
          return !skip.contains(integer);
        }
      };
    }

    /**
     * With inverse false returns the selected model columns as ints; with inverse true returns
     * visible columns that are not selected, e.g. visible 0..3 with 1 selected gives 0, 2, 3.
     */
    private JBIterable<Integer> selectedColumns(boolean inverse) {
      if (!inverse) {
        return JBIterable.from(getSelectionModel().getSelectedColumns().asIterable()).transform(MI_AS_INT);
      }
      else {
        return JBIterable.from(getVisibleColumns().asIterable()).transform(MI_AS_INT).filter(skip(getSelectionModel().getSelectedColumns().asArray()));
      }
    }

    /**
     * Same rule as selectedColumns but over model rows: either the selected rows or, when inverse,
     * every visible row outside the selection.
     */
    private JBIterable<Integer> selectedRows(boolean inverse) {
      if (!inverse) {
        return JBIterable.from(getSelectionModel().getSelectedRows().asIterable()).transform(MI_AS_INT);
      }
      else {
        return JBIterable.from(getVisibleRows().asIterable()).transform(MI_AS_INT).filter(skip(getSelectionModel().getSelectedRows().asArray()));
      }
    }

    /**
     * Table popup: the standard database grid actions followed by three submenus, for rows, for
     * columns and for the cell cross-selection.
     */
    private static ActionGroup createTableActionGroup() {
      DefaultActionGroup row = DefaultActionGroup.createPopupGroup(DatabaseBundle.messagePointer("TableDiff.action.rows.text"));
      row.addAll(ROW_ACTIONS);
      DefaultActionGroup column = DefaultActionGroup.createPopupGroup(DatabaseBundle.messagePointer("TableDiff.action.columns.text"));
      column.addAll(COL_ACTIONS);
      DefaultActionGroup cell = DefaultActionGroup.createPopupGroup(DatabaseBundle.messagePointer("TableDiff.action.cells.text"));
      cell.addAll(CROSS_ACTIONS);
      return new DefaultActionGroup(DataGridUtil.getGridDatabasePopupActions(), row, column, cell);
    }

    private static ActionGroup createGutterActionGroup() {
      return new DefaultActionGroup(ROW_ACTIONS);
    }

    private static ActionGroup createHeaderActionGroup() {
      return new DefaultActionGroup(COL_ACTIONS);
    }



    /**
     * Inclusion of a diff row or column; ACTIVE is the default and is never stored, INACTIVE is
     * shown struck through, REMOVED is hidden.
     */
    private enum InclusionState {
      ACTIVE,
      INACTIVE,
      REMOVED //do not render, but keep

      ;
      /**
       * Icon for the menu action that sets this state: add for ACTIVE, remove for INACTIVE, cancel
       * for REMOVED.
       */
      Icon toIcon() {
        if (this == ACTIVE) {
          return AllIcons.General.Add;
        }
        else if (this == INACTIVE) {
          return AllIcons.General.Remove;
        }
        else {
          return AllIcons.Actions.Cancel;
        }
      }
    }

    /**
     * Pixel height of a view row; views other than TableResultView report 0.
     */
    public int getRowHeight(int row) {
      ResultView resultView = getResultView();
      return resultView instanceof TableResultView ? ((TableResultView)resultView).getRowHeight(row) : 0;
    }

    /**
     * Removes only the highlightings this panel recorded, then forgets them so a second call does
     * nothing.
     */
    public void clearHighlighting() {
      getMarkupModel().removeAllHighlightings(myHighlightings);
      myHighlightings.clear();
    }

    /**
     * Highlights each id on its own as the one-element range [idx, idx + 1).
     */
    public void highlightRowsOrCols(final List<Integer> ids, final CellAttributesKey cellAttributes, final boolean row) {
      for (int i = 0; i < ids.size(); i++) {
        int idx = ids.get(i);
        highlightRowOrCol(idx, idx + 1, cellAttributes, row);
      }
    }

    /**
     * Chooses by what is displayed: when transposed, grid rows are shown as columns, so transposed
     * with row true and non-transposed with row false both go to highlightColumns.
     */
    public void highlightRowOrCol(final int begin, final int end, final CellAttributesKey cellAttributes, final boolean row) {
      if (getResultView().isTransposed() == row) {
        highlightColumns(begin, end, cellAttributes);
      }
      else {
        highlightRows(begin, end, cellAttributes);
      }
    }

    /**
     * Half-open range [begin, end); begin == end == 0 returns early because the adjustment below
     * would produce index -1.
     */
    public void highlightRows(final int begin, final int end, final CellAttributesKey cellAttributes) {
      if (end == begin && end == 0) {
        return;
      }
      // An empty range with begin == end is widened downward to the single index end - 1; e.g.
      // begin = end = 3 becomes range(2, 3), which highlights row 2.
      final int[] range = range(begin - (begin == end ? 1 : 0), end); //crutch
      // The ints are view positions, converted to model rows before highlighting both the cells
      // across visible columns and the row headers.
      final ModelIndexSet<GridRow> rows = ViewIndexSet.forRows(this, range).toModel(this);
      myHighlightings.add(getMarkupModel().highlightCells(rows, getVisibleColumns(), cellAttributes, 1));
      myHighlightings.add(getMarkupModel().highlightRowHeaders(rows, cellAttributes, 1));
    }

    public void highlightColumns(final int begin, final int end, final CellAttributesKey cellAttributes) {
      if (end == begin && end == 0) {
        return;
      }
      // A column highlight spans every visible row; begin == end is widened the same way as in
      // highlightRows.
      final ModelIndexSet<GridRow> rows = getVisibleRows();
      final int[] range = range(begin - (begin == end ? 1 : 0), end); //crutch
      final ModelIndexSet<GridColumn> cols = ViewIndexSet.forColumns(this, range).toModel(this);
      myHighlightings.add(getMarkupModel().highlightCells(rows, cols, cellAttributes, 1));
      myHighlightings.add(getMarkupModel().highlightColumnHeaders(cols, cellAttributes, 1));
    }

    /**
     * row and col are display positions; when transposed they are swapped so displayed rows map to
     * grid columns and vice versa before converting to model indices.
     */
    public void highlightCell(int row, int col, CellAttributesKey key) {
      final ModelIndexSet<GridRow> rows = ViewIndexSet.forRows(this, new int[]{getResultView().isTransposed() ? col : row}).toModel(this);
      final ModelIndexSet<GridColumn> cols = ViewIndexSet.forColumns(this, new int[]{getResultView().isTransposed() ? row : col}).toModel(this);
      myHighlightings.add(getMarkupModel().highlightCells(rows, cols, key, 1));
    }

    /**
     * Only visible rows whose stored state is INACTIVE; ACTIVE rows and REMOVED rows are both left
     * out.
     */
    public @NotNull JBIterable<ModelIndex<GridRow>> getInactiveRows() {
      return JBIterable.from(getVisibleRows().asList()).filter(index -> get(myRowsInclusion, index.asInteger()) == InclusionState.INACTIVE);
    }

    public @NotNull JBIterable<ModelIndex<GridColumn>> getInactiveCols() {
      return JBIterable.from(getVisibleColumns().asList()).filter(index -> get(myColumnsInclusion, index.asInteger()) == InclusionState.INACTIVE);
    }

    /**
     * Row header whose renderers strike through inactive entries; each renderer maps its view
     * position to a model index before looking up the state.
     */
    public @NotNull GridRowHeader createRowHeader(@NotNull final TableResultView table) {
      return new TableResultRowHeader(this, table, myGutterPopupActions) {
        protected @NotNull RowHeaderCellComponentBase createRegularRenderer() {
          return new RowNumberRowHeaderCellComponent(this) {
            protected void drawEffects(Graphics g, Rectangle r) {
              strikeRow(g, r, ViewIndex.forRow(DiffTablePanel.this, getRow()).toModel(DiffTablePanel.this).asInteger());
            }
          };
        }

        // When transposed, the header's rows are grid columns, so the view position is resolved as
        // a column.
        protected @NotNull RowHeaderCellComponentBase createTransposedRenderer() {
          return new ColumnInfoRowHeaderCellComponent(this) {
            protected void drawEffects(Graphics g, Rectangle r) {
              strikeRow(g, r, ViewIndex.forColumn(DiffTablePanel.this, getRow()).toModel(DiffTablePanel.this).asInteger());
            }
          };
        }
      };
    }

    /**
     * When transposed, header rows show grid columns, so the column map is read instead of the row
     * map.
     */
    protected void strikeRow(Graphics g, Rectangle r, int row) {
      final InclusionState state = get(getResultView().isTransposed() ? myColumnsInclusion : myRowsInclusion, row);
      if (state == InclusionState.INACTIVE) {
        strikeText(g, r);
      }
    }

    /**
     * Mirror of strikeRow: a displayed column is a grid row when transposed.
     */
    protected void strikeColumn(Graphics g, Rectangle r, int col) {
      final InclusionState state = get(getResultView().isTransposed() ? myRowsInclusion : myColumnsInclusion, col);
      if (state == InclusionState.INACTIVE) {
        strikeText(g, r);
      }
    }

    protected void strikeText(Graphics g, Rectangle r) {
      // Line through the vertical middle of the rectangle; for y 10 and height 20 it is drawn at y
      // 20 from x to x + width.
      final int y = r.y + (r.height / 2);
      g.drawLine(r.x, y, r.x + r.width, y);
    }

    /**
     * Only REMOVED rows are filtered out; INACTIVE rows stay visible and are merely struck
     * through.
     */
    public boolean isRowFilteredOut(@NotNull ModelIndex<?> rowIdx) {
      return get(myRowsInclusion, rowIdx.asInteger()) == InclusionState.REMOVED;
    }

    public boolean isHeaderSelecting() {
      return true;
    }

    /**
     * Stores the state, then applies visibility; the stored state must be written first because
     * the refresh steps read it back.
     */
    public void setState(int modelIdx, boolean row, InclusionState state) {
      set(row ? myRowsInclusion : myColumnsInclusion, modelIdx, state);
      if (row) {
        // Transposed rows are displayed as columns, so they are enabled or disabled one by one.
        if (getResultView().isTransposed()) {
          updateRowState(modelIdx, state);
        } else {
          // Non-transposed rows are not toggled individually; instead the view's search session is
          // refreshed.
          getResultView().searchSessionUpdated();
        }
      } else {
        updateColumnState(modelIdx, state);
      }
    }

    /**
     * Re-applies every stored state over the full model; indices without an entry count as ACTIVE
     * and so get re-enabled.
     */
    public void updateStates() {
      // Counts come from the model including mutations, so every row and column the data model
      // holds is covered.
      final GridModel<GridRow, GridColumn> model = getDataModel(DataAccessType.DATA_WITH_MUTATIONS);
      if (getResultView().isTransposed()) {
        for (int i = 0; i < model.getRowCount(); i++) {
          updateRowState(i, get(myRowsInclusion, i));
        }
      } else {
        getResultView().searchSessionUpdated();
      }
      for (int i = 0; i < model.getColumnCount(); i++) {
        updateColumnState(i, get(myColumnsInclusion, i));
      }
    }

    /**
     * Only REMOVED disables a column; ACTIVE and INACTIVE keep it enabled, and setColumnEnabled is
     * called only when that would change something.
     */
    private void updateColumnState(int columnModelIdx, InclusionState state) {
      final ModelIndex<GridColumn> index = ModelIndex.forColumn(this, columnModelIdx);
      final boolean shouldBeEnabled = state != InclusionState.REMOVED;
      final boolean enabled = isColumnEnabled(index);
      if (enabled == shouldBeEnabled) {
        return;
      }
      setColumnEnabled(index, shouldBeEnabled);
    }

    private void updateRowState(int rowModelIndex, InclusionState state) {
      final ModelIndex<GridRow> modelRow = ModelIndex.forRow(this, rowModelIndex);
      final ViewIndex<GridRow> viewRow = modelRow.toView(this);
      final boolean shouldBeEnabled = state != InclusionState.REMOVED;
      // A row counts as enabled when its model index maps to a valid view index.
      final boolean enabled = viewRow.isValid(this);
      if (enabled == shouldBeEnabled) {
        return;
      }
      setRowEnabled(modelRow, shouldBeEnabled);
    }

    @Override
    public boolean isEditable() {
      return false;
    }

    public boolean isCellEditingAllowed() {
      return false;
    }

    /**
     * Top-left pixel of a view cell; indices past the end are clamped to the last cell and its far
     * edge is used, so with 5 rows row 5 yields the bottom of row 4.
     */
    public @NotNull Point getCellPosition(final int row, final int column) {
      ResultView resultView = getResultView();
      if (resultView instanceof TableResultView) {
        TableResultView table = (TableResultView)resultView;
        boolean rowLess = row < table.getRowCount();
        boolean columnLess = column < table.getColumnCount();
        // An empty table has no cell to measure, so the origin is returned.
        if (table.getRowCount() == 0 || table.getColumnCount() == 0) {
          return new Point();
        }
        // Negative indices clamp to 0 and, counting as in range, use the near edge of the first
        // cell.
        int r = Math.max(0, Math.min(row, table.getRowCount() - 1));
        int c = Math.max(0, Math.min(column, table.getColumnCount() - 1));
        Rectangle cellRect = table.getCellRect(r, c, true);
        return new Point((int)(columnLess ? cellRect.getMinX() : cellRect.getMaxX()), (int)(rowLess ? cellRect.getMinY() : cellRect.getMaxY()));
      }
      return new Point();
    }

    /**
     * Delegates to the table's rowAtPoint; non-table views report 0.
     */
    public int getRowAtPosition(@NotNull Point position) {
      ResultView resultView = getResultView();
      return resultView instanceof TableResultView ? ((TableResultView)resultView).rowAtPoint(position) : 0;
    }

    public int getColumnAtPosition(@NotNull Point position) {
      ResultView resultView = getResultView();
      return resultView instanceof TableResultView ? ((TableResultView)resultView).columnAtPoint(position) : 0;
    }

    /**
     * Header height in pixels, used as the offset above the first row; 0 for non-table views.
     */
    public int getHeaderOffset() {
      ResultView resultView = getResultView();
      return resultView instanceof TableResultView ? ((TableResultView)resultView).getTableHeader().getHeight() : 0;
    }

    @Override
    protected void uiDataSnapshot(@NotNull final DataSink sink) {
      super.uiDataSnapshot(sink);
      // Publishes the owning editor so actions in this panel's context can reach it.
      sink.set(PlatformCoreDataKeys.FILE_EDITOR, myEditor);
    }

    private static InclusionState get(final Int2ObjectMap<InclusionState> states, final int num) {
      // Absent keys read as ACTIVE, matching set, which never stores ACTIVE.
      return states.containsKey(num) ? states.get(num) : InclusionState.ACTIVE;
    }

    private static void set(final Int2ObjectMap<InclusionState> states, final int num, final InclusionState state) {
      // Storing ACTIVE removes the key, keeping the maps sparse so get and set agree.
      if (state == InclusionState.ACTIVE) {
        states.remove(num);
      }
      else {
        states.put(num, state);
      }
    }

    /**
     * Row actions touch only the selected rows (rowDir true) and no columns (colDir null).
     */
    private static final AnAction[] ROW_ACTIONS = new AnAction[] {
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.include.selected.text"), true, null, InclusionState.ACTIVE),
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.exclude.selected.text"), true, null, InclusionState.INACTIVE),
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.remove.selected.text"), true, null, InclusionState.REMOVED)
    };

    /**
     * Column actions touch only the selected columns and no rows.
     */
    private static final AnAction[] COL_ACTIONS = new AnAction[] {
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.include.selected.text"), null, true, InclusionState.ACTIVE),
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.exclude.selected.text"), null, true, InclusionState.INACTIVE),
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.remove.selected.text"), null, true, InclusionState.REMOVED)
    };

    /**
     * Cell actions: include applies to the selected rows and columns, while exclude and remove use
     * false, meaning every visible row and column outside the selection.
     */
    private static final AnAction[] CROSS_ACTIONS = new AnAction[] {
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.include.selected.text"), true, true, InclusionState.ACTIVE),
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.exclude.selected.text"), false, false, InclusionState.INACTIVE),
      new GenericControlAction(DatabaseBundle.message("TableDiff.action.remove.selected.text"), false, false, InclusionState.REMOVED)
    };

    /**
     * rowDir and colDir: null leaves that axis alone, true targets the selected indices, false
     * targets the visible indices that are not selected.
     */
    private static class GenericControlAction extends AnAction {
      private final Boolean myRowDir;
      private final Boolean myColDir;
      private final InclusionState myState;

      GenericControlAction(@NotNull @NlsActions.ActionText String name,
                           @Nullable Boolean rowDir,
                           @Nullable Boolean colDir,
                           @NotNull InclusionState state) {
        super(name, "", state.toIcon());
        myRowDir = rowDir;
        myColDir = colDir;
        myState = state;
      }

      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Runs on the UI thread because update reads the grid's selection and view state.
        return ActionUpdateThread.EDT;
      }

      /**
       * Enabled and visible only when at least one targeted row or column does not already have
       * the target state; the break stops scanning once one is found.
       */
      @Override
      public void update(@NotNull AnActionEvent e) {
        boolean enabled = false;
        DiffTablePanel panel = ObjectUtils.tryCast(e.getData(DatabaseDataKeys.DATA_GRID_KEY), DiffTablePanel.class);
        if (panel != null) {
          for (Integer row : getSelectedRows(panel)) {
            if (enabled) break;
            enabled = get(panel.myRowsInclusion, row) != myState;
          }
          for (Integer col : getSelectedColumns(panel)) {
            if (enabled) break;
            enabled = get(panel.myColumnsInclusion, col) != myState;
          }
        }
        e.getPresentation().setEnabledAndVisible(enabled);
      }

      /**
       * Directions follow what is displayed: when transposed, a row action's direction applies to
       * grid columns, so for ROW_ACTIONS rowDir becomes null and colDir becomes true.
       */
      private Iterable<Integer> getSelected(@NotNull DiffTablePanel panel, boolean row) {
        final Boolean rowDir = panel.getResultView().isTransposed() ? myColDir : myRowDir;
        final Boolean colDir = !panel.getResultView().isTransposed() ? myColDir : myRowDir;
        if (row && rowDir != null) {
          // The inverse flag is the negated direction, so false selects the unselected visible
          // indices.
          return panel.selectedRows(!rowDir);
        }
        else if (!row && colDir != null) {
          return panel.selectedColumns(!colDir);
        }
        else return JBIterable.empty();
      }

      private Iterable<Integer> getSelectedColumns(@NotNull DiffTablePanel panel) {
        return getSelected(panel, false);
      }

      private Iterable<Integer> getSelectedRows(@NotNull DiffTablePanel panel) {
        return getSelected(panel, true);
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DiffTablePanel panel = ObjectUtils.tryCast(e.getData(DatabaseDataKeys.DATA_GRID_KEY), DiffTablePanel.class);
        if (panel == null) return;
        // Columns and rows are updated through setState, which also updates column and row
        // visibility as each state is set.
        for (int idx : getSelectedColumns(panel)) {
          panel.setState(idx, false, myState);
        }
        for (int idx : getSelectedRows(panel)) {
          panel.setState(idx, true, myState);
        }

        final ResultView view = panel.getResultView();
        // Forces a full repaint so strike lines in headers and gutter reflect the new states.
        if (view instanceof TableResultView) {
          ((TableResultView)view).tableChanged(null);
        }
      }
    }
  }

  /**
   * Half-open integer range; range(2, 5) gives {2, 3, 4}, and callers must pass begin < end, as
   * the assert states.
   */
  private static int[] range(int begin, int end) {
    assert begin < end;
    final int[] res = new int[end - begin];
    for (int i = 0; i < res.length; i++) {
      res[i] = i + begin;
    }
    return res;
  }
}
