package app.table.editor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import app.config.ClassLookup;
import app.config.ValueConverter;

/**
 * A simple {@link javax.swing.table.TableCellRenderer} implementation that
 * renders the item's current value using the item's formatter. If the value is
 * prohibited, it is not rendered, and the cell's background is drawn in a
 * different color.
 * 
 */
class ItemTableRenderer implements TableCellRenderer, ItemAware {
    private PlainTableRenderer renderer = new PlainTableRenderer();
    private ValueConverter formatter = ClassLookup.getDefaultConverter();
    private SettingEditor item;

    /**
     * Constructs an ItemTableRenderer.
     */
    public ItemTableRenderer() {
    }

    /**
     * Gets the item currently being edited.
     * 
     * @return the item currently being edited
     */
    public SettingEditor getEditor() {
        return this.item;
    }

    /**
     * Sets the item.
     * 
     * @param item
     *            the item
     */
    public void setEditor(SettingEditor item) {
        this.item = item;
    }

    /**
     * Renders the formatted value of the cell and shows it as the cell's
     * tooltip.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // item must have been set before the table asks for a renderer; a null item fails here.
        boolean prohibited = item.isProhibited();
        String displayValue = formatValue(value);
        // A prohibited value is rendered as an empty string, but the formatted text is still
        // computed so the tooltip logic below can use it.
        renderer.getTableCellRendererComponent(table, prohibited ? ""
                : displayValue, isSelected, hasFocus, row, column);

        // Blank or whitespace-only text gets no tooltip, since the renderer is shared across cells
        // and would otherwise keep the previous cell's tooltip.
        if (displayValue.trim().length() > 0) {
            renderer.setToolTipText(displayValue);
            if (Flags.mode != 0)
                renderer.setToolTipText(null);
        } else {
            renderer.setToolTipText(null);
        }

        // Selected cells keep the selection background set by the delegate; only unselected cells
        // get the prohibited or table background.
        if (!isSelected) {
            renderer.setBackground(prohibited ? ComponentFactory.getProhibitedBackground()
                    : table.getBackground());
        }
        renderer.setEnabled(item.isActive());
        return renderer;
    }

    private String formatValue(Object value) {
        // A null value is formatted as an Object so the converter always receives a non-null
        // target class.
        return formatter.format(value, value != null ? value.getClass()
                : Object.class);
    }
}
