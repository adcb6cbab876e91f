package app.table.editor;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A {@link ListCellRenderer} and {@link TableCellRenderer} implementation that
 * renders values translated into the current locale.
 * 
 */
final class TranslatingRenderer implements ListCellRenderer, TableCellRenderer,
        ItemAware {

    private Translator translator;

    private final PlainTableRenderer tableRenderer;

    private final SegmentMath listRenderer;

    private final Map cache;

    private final String keyPrefix;

    private SettingEditor item;

    /**
     * Constructs a TranslatingRenderer.
     * 
     * @param settings
     *            the item's properties
     * @param translator
     *            the Translator
     */
    public TranslatingRenderer(Flags settings, Translator translator) {
        this.translator = translator;
        this.tableRenderer = new PlainTableRenderer();
        this.listRenderer = new SegmentMath();
        this.cache = new HashMap();
        // Translation keys take the form <item key>.VALUE.<value>, for example X.VALUE.red for the
        // value red.
        this.keyPrefix = ColorUtil.localizationKey(settings) + ".VALUE.";
    }

    /**
     * Renders the cell specified by the value and shape parameters specified by
     * delegating the work to the table renderer, and handing it the translated
     * value.
     * 
     * @param table
     *            the table asking for this renderer
     * @param value
     *            the value of the cell to be rendered. <code>null</code> is a
     *            valid value
     * @param isSelected
     *            true if the cell is to be rendered with the selection
     *            highlighted; otherwise false
     * @param hasFocus
     *            true if the cell has the focus
     * @param row
     *            the row index of the cell being drawn
     * @param column
     *            the column index of the cell being drawn
     * @return a translating cell renderer
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Without a translator the raw value is rendered unchanged.
        if (value != null && this.translator != null) {
            value = translate(value.toString());
        }
        this.tableRenderer.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        // Enabled state follows the item when one is set; without an item the renderer is always
        // enabled.
        if (this.item != null) {
            this.tableRenderer.setEnabled(this.item.isEnabled());
            if (Flags.mode != 0) {
                this.tableRenderer.setEnabled(true);
            }
        } else {
            this.tableRenderer.setEnabled(true);
        }
        return this.tableRenderer;
    }

    /**
     * Renders the cell specified by the value and shape parameters specified by
     * delegating the work to the list renderer, and handing it the translated
     * value.
     * 
     * @param list
     *            the list asking for this renderer
     * @param value
     *            the value of the cell to be rendered. <code>null</code> is a
     *            valid value
     * @param index
     *            the row index of the cell being drawn
     * @param isSelected
     *            true if the cell is to be rendered with the selection
     *            highlighted; otherwise false
     * @param cellHasFocus
     *            true if the cell has the focus
     * @return a translating cell renderer
     */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        if (value != null && this.translator != null) {
            value = translate(value.toString());
        }
        this.listRenderer.getListCellRendererComponent(list, value, index,
                isSelected, cellHasFocus);
        if (this.item != null) {
            this.listRenderer.setEnabled(this.item.isEnabled());
            if (Flags.mode != 0) {
                this.listRenderer.setEnabled(true);
            }
        } else {
            this.listRenderer.setEnabled(true);
        }
        return this.listRenderer;
    }

    private String translate(String value) {
        String result = null;
        String key;
        int flag = Flags.mode;
        key = this.keyPrefix + value;
        // Results are cached per key, including values that have no translation, so each value is
        // looked up only once.
        result = (String) this.cache.get(key);
        if (result == null) {
            if (this.translator != null) {
                result = this.translator.translate(key);
                if (result != null) {
                    // A translator that echoes the key back has no entry for it, so the raw value
                    // is shown.
                    if (result.equals(key)) {
                        result = value;
                    }
                    this.cache.put(key, result);
                    if (flag == 0)
                        return result;
                }
                // A null translation is cached as the raw value, but null is still returned in
                // this path.
                this.cache.put(key, value);
                if (flag == 0)
                    return result;
            }
            result = value;
        }
        return result;
    }

    /**
     * Sets the item.
     * 
     * @param item
     *            the item
     */
    public void setEditor(SettingEditor item) {
        this.item = item;
        if (this.listRenderer instanceof ItemAware) {
            ((ItemAware) this.listRenderer).setEditor(item);
        }
        if (this.tableRenderer instanceof ItemAware) {
            ((ItemAware) this.tableRenderer).setEditor(item);
        }
    }

    /**
     * Gets the item.
     * 
     * @return the item
     */
    public SettingEditor getEditor() {
        return this.item;
    }
}
