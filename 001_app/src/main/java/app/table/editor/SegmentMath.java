package app.table.editor;

import javax.swing.DefaultListCellRenderer;

/**
 * The plain renderer of the entries of option lists.
 */
class SegmentMath extends DefaultListCellRenderer {
}
