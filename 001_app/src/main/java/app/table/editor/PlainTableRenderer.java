package app.table.editor;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The plain renderer of option table cells.
 */
class PlainTableRenderer extends DefaultTableCellRenderer {
}
