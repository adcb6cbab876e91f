/*
 * Edits a color cell by returning a shared renderer label that shows the formatted color with a
 * swatch icon, then defers the real choosing to onIndex through EditorRegistry.runLater, tagged
 * with the current edit count. onIndex drops stale requests. It then opens a ColorPopupMenu when
 * the item uses a popup, recent colors or default swatches, and falls through to a chooser dialog
 * when it does not. A picked color reaches applyColor through showPopup. applyColor updates the
 * icon, stops editing, returns focus to the table and writes the color back if it differs.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.lang.ref.WeakReference;

import javax.swing.AbstractCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * This cell editor is used to edit color cell values in a table.
 *
 *
 * @see ColorEditorSupport
 */
class ColorCellEditor
       extends AbstractCellEditor implements TableCellEditor, ColorEditorSupport, PopupOwner
{
    private ColorTests item;
    private DefaultTableCellRenderer renderer;
    private ColorIcon icon;
    /**
     * Held weakly and replaced on every getTableCellEditorComponent call; applyColor and
     * restoreFocus skip their table work once it is cleared.
     */
    private WeakReference tableRef;
    /**
     * Request id for deferred onIndex calls; cancelCellEditing increments it, so a request
     * scheduled with 3 and followed by a cancel (count 4) is ignored.
     */
    private int editCount;
    private String label;
    /**
     * Row and column of the cell being edited, used to place the popup under the cell and to write
     * the chosen color back.
     */
    private int row;
    private int column;
    private Translator localizer;
    /**
     * True while the popup is open; stopCellEditing refuses to stop until applyColor or a cancel
     * clears it.
     */
    private boolean choosing = false;

    /**
     * Construct a new instance of this class using the specified item.
     *
     * @param    item            the item for which the value is edited.
     * @param    localizer        the localizer for I18N.
     */
    public ColorCellEditor(ColorTests item, Translator localizer) {
    	// The label becomes the dialog title: the item name without a localizer, otherwise the
    	// translation of the item's localization key.
    	this.item = item;
    	this.localizer = localizer;
    	if (localizer == null) {
    		label = item.getName();
			if (Flags.debugLevel != 0 && localizer != null) {
		       	label = localizer.translate(ColorUtil.localizationKey(item));
			}
    	}
    	else {
	       	label = localizer.translate(ColorUtil.localizationKey(item));
    	}
    	renderer = new DefaultTableCellRenderer();
        icon = new ColorIcon(Flags.DEFAULT_BACKGROUND);
    }

    @Override
	public Object getCellEditorValue() {
        // The edited value lives only in the icon, which the dialog or applyColor updates.
        return icon.getColor();
   	}

    @Override
	public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {

        tableRef = new WeakReference(table);
        this.row = row;
        this.column = column;

        // The cell shows the color text formatted with the item's color space and alpha mode, plus
        // the swatch icon.
        Color color = ColorUtil.toColor(value);
        icon.setColor(color);
        renderer.getTableCellRendererComponent(table, ColorFormat.format(color, ColorTests.getColorSpace(item), ColorTests.getAlphaMode(item)),
        									   isSelected, false, row, column);
        renderer.setIcon(icon);

        EditorRegistry.runLater(this, getEditCount());

        return renderer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void onIndex(int requestId) {
        // A cancel since scheduling has changed the count, so this request is stale.
        if (requestId != getEditCount()) {
            return;
        }
		JTable table = (JTable)tableRef.get();
        table.putClientProperty(ColorChooserDialog.CLIENT_PROPERTY_KEY, new TableCellListener(item, table));

		if (item.usesPopupMenu() || item.showsRecentColors() || item.showsDefaultSwatches()) {
	        ColorPopupMenu popup = new ColorPopupMenu(item, table, localizer);
	        popup.addListener(this);
	        Rectangle rect = table.getCellRect(row, column, true);
	        // Set before showing the popup so that a stop triggered while it is open returns
	        // false.
	        choosing = true;
	        popup.setColor((Color)getCellEditorValue());
	        popup.getPopupMenu().show(table, rect.x, rect.y + rect.height);
			if (Flags.debugLevel == 0) {
		        return;
			}
		}

        // Pop up a color dialog.
        Color color = ColorChooserDialog.showDialog(table, label, icon.getColor(), item);
        if (color != null) {
            icon.setColor(color);
        }
        stopCellEditing();

        restoreFocus();
    }

    void applyColor(JPopupMenu popup, Color color) {

        icon.setColor(color);
        // Cleared before stopCellEditing, which would otherwise return false.
        choosing = false;

        if (popup != null) {
	        popup.setVisible(false);
        }
        stopCellEditing();

        restoreFocus();

        // Explicitly set the new value on the table, but only
        // if the value has really changed.
        JTable table = (JTable)tableRef.get();
        if (table != null && !ColorCellEditor.sameValue(table.getValueAt(row, column), color)) {
            table.setValueAt(color, row, column);
        }
    }

    /**
     * Compares by reference, unwrapping a SettingEditor's value; an equal but distinct Color
     * counts as different and is written.
     */
    private static boolean sameValue(Object v1, Object v2) {
        if (v1 instanceof SettingEditor) {
            return ((SettingEditor)v1).getValue() == v2;
        }
        return v1 == v2;
    }

    private void restoreFocus() {
        // Restore keyboard focus to the table as needed.
        JTable table = (JTable)tableRef.get();
        if (table != null && !table.hasFocus()) {
            table.requestFocus();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void showPopup(JPopupMenu popup, Object color) {
        applyColor(popup, (Color)color);
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public void cancelSelection() {
        choosing = false;
        cancelCellEditing();
        restoreFocus();
    }

    /**
     * The cell editor cannot be stopped while a popup menu
     * is displayed.
     *
     * @return    true if editing was stopped; false otherwise.
     */
    @Override
	public boolean stopCellEditing() {
		if (!choosing) {
			return super.stopCellEditing();
		}
        return false;
	}

    @Override
	public void cancelCellEditing() {
        choosing = false;
        // Invalidates any deferred onIndex request still pending for this edit.
        editCount++;
        super.cancelCellEditing();
	}

    int getEditCount() {
        return editCount;
    }
}
