/*
 * Renders list and table cells after replacing each value that is a key in a supplied map with its
 * mapped value. Lists go through the inherited TooltipCellRenderer, tables through a separate
 * PlainTableRenderer.
 */
package app.table.editor;

import java.awt.Component;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MappedCellRenderer extends TooltipCellRenderer implements TableCellRenderer {
    /**
     * The map is kept by reference, not copied, so later changes to it show on the next render.
     */
    private final Map map;
    private final TableCellRenderer renderer;

    public MappedCellRenderer(Map map) {
        this.renderer = new PlainTableRenderer();
        // A null map is rejected here, so lookups need no null check.
        if (map == null) {
            throw new NullPointerException();
        } else {
            this.map = map;
        }
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        try {
            // values with a mapping are shown by their mapped value
            if (value != null && this.map.containsKey(value)) {
                value = this.map.get(value);
            }

            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        } catch (NullPointerException e) {
            throw e;
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            if (value != null && this.map.containsKey(value)) {
                value = this.map.get(value);
            }

            return this.renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } catch (NullPointerException e) {
            throw e;
        }
    }
}
