// Stand-in for the data grid platform: images of a table's cells as their renderer paints them at their full width, made on the
// event thread once asked for and dropped when the table's rows change.
package com.intellij.database.run.ui.grid;

import com.intellij.ui.TableCell;
import com.intellij.util.Alarm;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableCellImageCache {
  private static final int MAX_IMAGES = 256;

  private TableCellImageCache() {
  }

  /** A table's cell renderer: paints as its delegate does, and keeps the images of the cells asked for (rendererComponentIfCached). */
  public static class CachingCellRendererWrapper implements TableCellRenderer {
    private final JTable myTable;
    private final TableCellRenderer myDelegate;
    private final Alarm myUpdates = new Alarm();
    private final Map<TableCell, BufferedImage> myImages = Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<TableCell, BufferedImage> eldest) {
        return size() > MAX_IMAGES;
      }
    });

    public CachingCellRendererWrapper(@NotNull JTable table, @NotNull TableCellRenderer delegate) {
      myTable = table;
      myDelegate = delegate;
      table.getModel().addTableModelListener(e -> clearCache());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      return myDelegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /** The cell's image as a component if it is made; else null, and it is made on the event thread. */
    public @Nullable JComponent rendererComponentIfCached(int row, int column) {
      BufferedImage image = myImages.get(new TableCell(row, column));
      if (image == null) myUpdates.addRequest(() -> update(row, column), 0);
      return image == null ? null : new JLabel(new ImageIcon(image));
    }

    private void update(int row, int column) {
      if (row >= myTable.getRowCount() || column >= myTable.getColumnCount()) return;
      Component component = myTable.prepareRenderer(this, row, column);
      Rectangle cell = myTable.getCellRect(row, column, false);
      component.setSize(Math.max(cell.width, component.getPreferredSize().width), Math.max(1, cell.height));
      BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      try {
        component.paint(g);
      }
      finally {
        g.dispose();
      }
      myImages.put(new TableCell(row, column), image);
    }

    public void invalidate(int row, int column) {
      myImages.remove(new TableCell(row, column));
    }

    public void clearCache() {
      myImages.clear();
    }

    /** Drops the images asked for and not made yet. */
    public void cancelAllUpdates() {
      myUpdates.cancelAllRequests();
    }
  }
}
