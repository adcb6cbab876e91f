/*
 * Renderer for both combo lists and table cells that delegates to a replaceable list renderer and
 * a replaceable table renderer. Values equal to Flags.UNDEFINED_VALUE are drawn empty by the
 * default Swing renderers, so custom renderers never see that marker. setEditor passes the current
 * setting editor on to each wrapped renderer that is ItemAware.
 */
package app.table.editor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

final class ItemCellRenderer implements ListCellRenderer, TableCellRenderer, ItemAware {
    private ListCellRenderer cellRenderer;
    private TableCellRenderer tableRenderer;
    /**
     * Defaults are kept apart from the current renderers so that the undefined marker and a null
     * list renderer can fall back to them.
     */
    private final ListCellRenderer defaultListRenderer = new DefaultListCellRenderer();
    private final TableCellRenderer defaultTableRenderer;
    /**
     * Editor last given to setEditor; it is kept only to be returned by getEditor.
     */
    private SettingEditor item;

    public ItemCellRenderer() {
        cellRenderer = defaultListRenderer;
        defaultTableRenderer = new DefaultTableCellRenderer();
        tableRenderer = defaultTableRenderer;
    }

    public ListCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public void setCellRenderer(ListCellRenderer renderer) {
        // A null list renderer restores the default one.
        if (renderer == null) {
            this.cellRenderer = defaultListRenderer;
            if (Flags.debugLevel == 0) {
                return;
            }
        }

        this.cellRenderer = renderer;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object cellValue;
        // Compared by identity: the undefined marker is rendered as a null value by the default
        // renderer.
        if (value == Flags.UNDEFINED_VALUE) {
            cellValue = null;
            return defaultListRenderer.getListCellRendererComponent(list, cellValue, index, isSelected, cellHasFocus);
        } else {
            return cellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    public TableCellRenderer getTableRenderer() {
        return tableRenderer;
    }

    public void setTableRenderer(TableCellRenderer tableRenderer) {
        this.tableRenderer = tableRenderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object cellValue;
        // Handles the marker the same way as the list path, using the default table renderer.
        if (value == Flags.UNDEFINED_VALUE) {
            cellValue = null;
            return defaultTableRenderer.getTableCellRendererComponent(table, cellValue, isSelected, hasFocus, row, column);
        } else {
            return tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    public void setEditor(SettingEditor item) {
        this.item = item;
        // Checks all four renderers, since the defaults and the current ones may be different
        // objects.
        if (defaultTableRenderer instanceof ItemAware) {
            ((ItemAware) defaultTableRenderer).setEditor(item);
        }

        if (tableRenderer instanceof ItemAware) {
            ((ItemAware) tableRenderer).setEditor(item);
        }

        if (defaultListRenderer instanceof ItemAware) {
            ((ItemAware) defaultListRenderer).setEditor(item);
        }

        if (cellRenderer instanceof ItemAware) {
            ((ItemAware) cellRenderer).setEditor(item);
        }
    }

    public SettingEditor getEditor() {
        return item;
    }
}
