// Stand-in for the data grid platform: the highlighted cells and headers of a grid, each highlighting with its layer (the
// highest layer wins where they overlap).
package com.intellij.database.run.ui.grid;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndexSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GridMarkupModel {
  /** Highlighted rows and columns (cells), row headers (columns null) or column headers (rows null). */
  public static final class Highlighting {
    private final int[] myRows;
    private final int[] myColumns;
    private final CellAttributesKey myKey;
    private final int myLayer;

    private Highlighting(int @Nullable [] rows, int @Nullable [] columns, @NotNull CellAttributesKey key, int layer) {
      myRows = rows;
      myColumns = columns;
      myKey = key;
      myLayer = layer;
    }

    private static boolean has(int @Nullable [] indices, int index) {
      if (indices == null) return false;
      for (int i : indices) if (i == index) return true;
      return false;
    }
  }

  private final List<Highlighting> myHighlightings = new CopyOnWriteArrayList<>();
  private final Runnable myRepaint;

  public GridMarkupModel(@NotNull Runnable repaint) {
    myRepaint = repaint;
  }

  public @NotNull Highlighting highlightCells(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns,
                                              @NotNull CellAttributesKey key, int layer) {
    return add(new Highlighting(rows.asArray(), columns.asArray(), key, layer));
  }

  public @NotNull Highlighting highlightRowHeaders(@NotNull ModelIndexSet<GridRow> rows, @NotNull CellAttributesKey key, int layer) {
    return add(new Highlighting(rows.asArray(), null, key, layer));
  }

  public @NotNull Highlighting highlightColumnHeaders(@NotNull ModelIndexSet<GridColumn> columns, @NotNull CellAttributesKey key, int layer) {
    return add(new Highlighting(null, columns.asArray(), key, layer));
  }

  public void removeAllHighlightings(@NotNull Collection<Highlighting> highlightings) {
    myHighlightings.removeAll(highlightings);
    myRepaint.run();
  }

  /** The attributes of a cell (model indices), or null where it isn't highlighted. */
  public @Nullable CellAttributesKey getCellAttributes(int row, int column) {
    return find(h -> h.myColumns != null && h.myRows != null && Highlighting.has(h.myRows, row) && Highlighting.has(h.myColumns, column));
  }

  /** The attributes of a row's header, or null where it isn't highlighted. */
  public @Nullable CellAttributesKey getRowHeaderAttributes(int row) {
    return find(h -> h.myColumns == null && Highlighting.has(h.myRows, row));
  }

  private @Nullable CellAttributesKey find(@NotNull java.util.function.Predicate<Highlighting> matches) {
    Highlighting best = null;
    for (Highlighting h : myHighlightings) {
      if (matches.test(h) && (best == null || h.myLayer >= best.myLayer)) best = h;
    }
    return best == null ? null : best.myKey;
  }

  private @NotNull Highlighting add(@NotNull Highlighting highlighting) {
    myHighlightings.add(highlighting);
    myRepaint.run();
    return highlighting;
  }
}
