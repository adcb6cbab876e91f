package com.intellij.database.diff;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridListener;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.diff.TableDiffBuilder.RowDiffRange;
import com.intellij.database.diff.TableDiffBuilder.TableDiffResult;
import com.intellij.database.diff.TableDiffEditor.DiffTablePanel;
import com.intellij.database.run.ui.grid.CellAttributesKey;
import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.SyncScrollSupport;
import com.intellij.diff.util.Side;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.Alarm;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

/**
 * Two tables side by side, their rows compared: rows only the right one has are inserted, rows only the left one has deleted,
 * rows that differ in a few cells (TableDiffSettingsHolder) modified, with the differing cells marked. The ribbons between
 * the grids join the differing rows, and the grids scroll together. The diff is made again as the grids' data change.
 */
public class TableDiffViewer implements FrameDiffTool.DiffViewer {
  public static final CellAttributesKey INSERTED = new CellAttributesKey(TextAttributesKey.createTextAttributesKey("DIFF_INSERTED"));
  public static final CellAttributesKey DELETED = new CellAttributesKey(TextAttributesKey.createTextAttributesKey("DIFF_DELETED"));
  public static final CellAttributesKey MODIFIED = new CellAttributesKey(TextAttributesKey.createTextAttributesKey("DIFF_MODIFIED"));
  public static final CellAttributesKey CHANGED_CELL = new CellAttributesKey(TextAttributesKey.createTextAttributesKey("DIFF_CHANGED_CELL"));
  private static final Color INSERTED_COLOR = new Color(0xbee6be);
  private static final Color DELETED_COLOR = new Color(0xd6d6d6);
  private static final Color MODIFIED_COLOR = new Color(0xbccff9);

  private final ContentDiffRequest myRequest;
  private final TableEditorHolder myHolder1;
  private final TableEditorHolder myHolder2;
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final JLabel myStatus = new JLabel();
  private final JComponent myDivider;
  private final Alarm myAlarm = new Alarm(this);
  private volatile TableDiffResult myResult;

  public TableDiffViewer(@NotNull DiffContext context, @NotNull DiffRequest request) {
    myRequest = (ContentDiffRequest)request;
    List<DiffContent> contents = myRequest.getContents();
    myHolder1 = TableEditorHolder.TableEditorHolderFactory.INSTANCE.create(contents.get(0), context);
    myHolder2 = TableEditorHolder.TableEditorHolderFactory.INSTANCE.create(contents.get(1), context);
    Disposer.register(this, myHolder1);
    Disposer.register(this, myHolder2);
    myDivider = new JComponent() {
      @Override
      protected void paintComponent(Graphics g) {
        TableDiffDividerDrawUtil.paintPolygons((Graphics2D)g, getWidth(), new TableDiffSupport(getEditor(Side.LEFT)),
                                               new TableDiffSupport(getEditor(Side.RIGHT)), handler -> {
            TableDiffResult result = myResult;
            if (result == null) return;
            for (RowDiffRange range : result.rowDiff) {
              Color color = range.getFuzzy() ? MODIFIED_COLOR : range.getType() == TableDiffBuilder.DiffType.INSERT ? INSERTED_COLOR
                                                                                                               : DELETED_COLOR;
              if (!handler.process(range.getRanges().first.getStartOffset(), range.getRanges().first.getEndOffset(),
                                   range.getRanges().second.getStartOffset(), range.getRanges().second.getEndOffset(), color)) {
                return;
              }
            }
          });
      }
    };
    myDivider.setPreferredSize(new Dimension(30, 0));
    myDivider.setMinimumSize(new Dimension(30, 0));
    JPanel sides = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridy = 0;
    c.weightx = 1;
    c.gridx = 0;
    sides.add(new JLabel(title(0)), c);
    c.gridx = 2;
    sides.add(new JLabel(title(1)), c);
    c.gridy = 1;
    c.weighty = 1;
    c.gridx = 0;
    sides.add(myHolder1.getComponent(), c);
    c.gridx = 2;
    sides.add(myHolder2.getComponent(), c);
    c.gridx = 1;
    c.weightx = 0;
    sides.add(myDivider, c);
    myPanel.add(sides, BorderLayout.CENTER);
  }

  static boolean canShowRequest(@NotNull DiffContext context, @NotNull DiffRequest request) {
    if (!(request instanceof ContentDiffRequest contentRequest) || contentRequest.getContents().size() != 2) return false;
    for (DiffContent content : contentRequest.getContents()) {
      if (!TableEditorHolder.TableEditorHolderFactory.INSTANCE.canShowContent(content, context)) return false;
    }
    return true;
  }

  private @NotNull String title(int index) {
    String title = myRequest.getContentTitles().get(index);
    return title == null ? "" : title;
  }

  public @NotNull TableDiffEditor getEditor(@NotNull Side side) {
    return side.select(myHolder1, myHolder2).getEditor();
  }

  /** The last diff made, null before both grids have their data. */
  public @Nullable TableDiffResult getDiffResult() {
    return myResult;
  }

  public @NotNull String getStatusText() {
    return myStatus.getText();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myHolder1.getPreferredFocusedComponent();
  }

  @Override
  public @NotNull FrameDiffTool.ToolbarComponents init() {
    myStatus.setText(DatabaseBundle.message("data.diff.viewer.differences", -1));
    for (Side side : Side.values()) {
      DiffTablePanel grid = getEditor(side).getDataGrid();
      grid.addDataGridListener(new DataGridListener() {
        @Override
        public void onContentChanged(@NotNull DataGrid dataGrid, GridRequestSource.@Nullable RequestPlace place) {
          scheduleRediff();
        }
      }, this);
      grid.getDataHookup().addRequestListener(new GridDataHookUp.RequestListener<>() {
        @Override
        public void requestFinished(@NotNull GridRequestSource source, boolean success) {
          scheduleRediff();
        }
      }, this);
    }
    TableSyncScrollSupport.TableViewerSyncScrollSupport syncScroll =
      new TableSyncScrollSupport.TableViewerSyncScrollSupport(getEditor(Side.LEFT), getEditor(Side.RIGHT), new SyncScrollSupport.SyncScrollable() {
        @Override
        public boolean isSyncScrollEnabled() {
          return myResult != null;
        }

        @Override
        public int transfer(@NotNull Side baseSide, int line) {
          return transferLine(baseSide, line);
        }
      });
    for (Side side : Side.values()) {
      getEditor(side).getScrollingModel().addVisibleAreaListener(e -> {
        syncScroll.visibleAreaChanged(e);
        myDivider.repaint();
      }, this);
    }
    scheduleRediff();
    FrameDiffTool.ToolbarComponents components = new FrameDiffTool.ToolbarComponents();
    components.statusPanel = myStatus;
    return components;
  }

  /** The row of the other side that matches a row of this side: the same offset past the last difference above it. */
  private int transferLine(@NotNull Side baseSide, int line) {
    TableDiffResult result = myResult;
    if (result == null) return line;
    int shift = 0;
    for (RowDiffRange range : result.rowDiff) {
      TextRange base = baseSide.select(range.getRanges().first, range.getRanges().second);
      TextRange other = baseSide.select(range.getRanges().second, range.getRanges().first);
      if (line < base.getStartOffset()) break;
      if (line < base.getEndOffset()) return Math.min(other.getStartOffset() + line - base.getStartOffset(), Math.max(other.getEndOffset() - 1, other.getStartOffset()));
      shift = other.getEndOffset() - base.getEndOffset();
    }
    return line + shift;
  }

  private void scheduleRediff() {
    if (myAlarm.isDisposed()) return;
    myAlarm.cancelAllRequests();
    myAlarm.addRequest(this::rediff, 50);
  }

  /** Compares the grids once both have their data (else waits for their next change). */
  private void rediff() {
    DiffTablePanel grid1 = getEditor(Side.LEFT).getDataGrid();
    DiffTablePanel grid2 = getEditor(Side.RIGHT).getDataGrid();
    if (!grid1.isReady() || !grid2.isReady()) return;
    TableDiffResult result = TableDiffAdapter.process(grid1, grid1.getInactiveRows(), grid1.getInactiveCols(),
                                                      grid2, grid2.getInactiveRows(), grid2.getInactiveCols(),
                                                      TableDiffSettingsHolder.getInstance().getState(), new EmptyProgressIndicator());
    grid1.clearHighlighting();
    grid2.clearHighlighting();
    for (RowDiffRange range : result.rowDiff) {
      TextRange left = range.getRanges().first;
      TextRange right = range.getRanges().second;
      if (range.getFuzzy()) {
        highlight(grid1, left, MODIFIED);
        highlight(grid2, right, MODIFIED);
      }
      else {
        highlight(grid1, left, DELETED);
        highlight(grid2, right, INSERTED);
      }
    }
    for (TableDiffBuilder.CellDiff cell : result.cellDiff) {
      grid1.highlightCell(cell.row1, cell.col1, CHANGED_CELL);
      grid2.highlightCell(cell.row2, cell.col2, CHANGED_CELL);
    }
    myResult = result;
    myStatus.setText(DatabaseBundle.message("data.diff.viewer.differences", result.rowDiff.size()));
    myDivider.repaint();
  }

  private static void highlight(@NotNull DiffTablePanel grid, @NotNull TextRange rows, @NotNull CellAttributesKey key) {
    if (!rows.isEmpty()) grid.highlightRowOrCol(rows.getStartOffset(), rows.getEndOffset(), key, true);
  }

  @Override
  public void dispose() {
  }
}
