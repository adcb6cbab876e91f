package app.table.editor;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.AbstractCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor showing a popup option menu for a table cell.
 * <p>
 * The entries of the popup menu are supplied by an {@link OptionModel}.
 *
 * @see ImageOptionMenu
 */
public class PopupCellEditor
        extends AbstractCellEditor
        implements TableCellEditor,
        ImageOptionListener {

    //
    // Implementation.
    //

    // Core editor fields.

    /**
     * Edited context value.
     *
     * @see #getTableCellEditorComponent(JTable, Object, boolean, int, int)
     */
    private Object value;

    /**
     * The table being edited.
     */
    private JTable table;

    /**
     * Editor state: The current row.
     */
    private int row;

    /**
     * Editor state: The current column.
     */
    private int column;

    // Popup Editor.

    /**
     * Set while the popup menu waits for a selection; prevents stopping the
     * cell editing meanwhile.
     *
     * @see #commitValue(JPopupMenu, Object)
     * @see #cancelEdit()
     */
    private boolean popupShowing = false;

    /**
     * Task scheduled on the event queue when editing starts.
     *
     * @see SwingUtilities#invokeLater(Runnable)
     */
    private Runnable focusTask;

    // Translation support editor.

    /**
     * Context identifying the item to edit.
     */
    private Flags context;

    /**
     * Translator to use with the editor.
     */
    private Translator translator;

    // Component.

    /**
     * Factory issuing the entries in the popup menu.
     */
    private final OptionModel menuFactory;

    //
    // Constructor.
    //

    /**
     * Creates a new popup editor using the specified context and the default
     * option model.
     *
     * @see ChoiceEditors#DEFAULT_MODEL
     */
    public PopupCellEditor(
            URLIconOptionItem context,
            Translator tr
    ) {
        // The public constructor serves URL items only, with the default option model.
        this(context, tr, ChoiceEditors.DEFAULT_MODEL);
    }

    //
    // Private extensions.
    //

    /**
     * Creates a new popup editor for the specified context.
     */
    private PopupCellEditor(
            Flags context,
            Translator translator,
            OptionModel factory
    ) {
        this.context = context;
        this.translator = translator;
        this.menuFactory = factory;
        // One task instance is reused for every edit started by this editor.
        this.focusTask = new RefreshTask(this);
    }

    //
    // CellEditor implementation.
    //

    /**
     * Returns the edited value.
     */
    @Override
    public Object getCellEditorValue() {
        return value;
    }

    /**
     * Prepares the popup editor for a table cell.
     *
     * @param renderer   the table being edited.
     * @param modified   loaded value to edit.
     * @param isSelected loaded selection state of the cell.
     * @param rowIndex   current row index.
     * @param vColIndex  current column index.
     * @return the current editor component.
     */
    @Override
    public Component getTableCellEditorComponent(
            JTable renderer,
            Object modified,
            boolean isSelected,
            int rowIndex,
            int vColIndex
    ) {
        // A renderer component is returned; the actual choice happens in the popup. The context
        // attribute must be a TableCellRenderer. The default renderer is created anew on each call
        // and painted without focus.
        Component comp = null;

        // Cache parameters.
        this.table = renderer;
        this.row = rowIndex;
        this.column = vColIndex;

        // Manage renderer reference.
        TableCellRenderer rc = (TableCellRenderer) context.getAttribute(ComponentFactory.TABLE_RENDERER_KEY);

        // Verify existence of a renderer.
        this.value = modified;
        if (rc != null) {
            comp = rc.getTableCellRendererComponent(
                    renderer,
                    modified,
                    isSelected,
                    false,
                    rowIndex,
                    vColIndex
            );
        } else {
            // Create default renderer.
            comp = new DefaultTableCellRenderer().getTableCellRendererComponent(
                    renderer, modified, isSelected, false, rowIndex, vColIndex
            );
        }

        // Run the scheduled task after this event.
        SwingUtilities.invokeLater(focusTask);

        // The task is queued before returning, so it runs after the current event, when the table
        // has installed this component.
        return comp;
    }    // END getTableCellEditorComponent()

    //
    // Notification methods.
    //

    /**
     * Shows the popup menu for the current cell, or opens the option menu
     * directly when there are no items.
     */
    void showPopup() {

        // Initialize work variables.
        int nitems = this.menuFactory.itemsFor(context).size();
        // Set before the menu exists, so a stopCellEditing call meanwhile returns false and keeps
        // the edit open.
        popupShowing = true;

        // Create a popup menu within the current application context.
        ImageOptionMenu m = new ImageOptionMenu(
                context,
                menuFactory,
                this.table,
                this.table.getCellRect(this.row, this.column, true),
                translator
        );
        // This editor receives the menu's commit and cancel callbacks.
        m.addListener(this);

        // Show the popup only when the current context contains
        // selectable items.
        if (nitems > 0) {
            JPopupMenu popup = m.getPopupMenu();
            // The popup opens at the top-left corner of the cell rectangle, spacing included.
            Rectangle r = this.table.getCellRect(row, column, true);

            // Show the popup menu for the current table cell.
            popup.show(this.table, r.x, r.y);
            if (Flags.debugLevel == 0) {
                return;
            }
        }    // END if

        // Without items, the menu is browsed only if the open flag is set. While a menu is up,
        // popupShowing stays true, so stopping is refused until commitValue, cancelEdit or
        // cancelCellEditing clears it.
        boolean open = ImageOptionMenu.readBoolean(
                context,
                menuFactory.getOpenKey()
        );
        if (open) {
            m.browse(null);
        } else if (nitems == 0) {
            popupShowing = false;
        }

    }    // END showPopup()

    /**
     * Return the focus to the containing table instance.
     */
    private void focusTable() {

        // Set focus to the active table.
        if (table != null)
            table.requestFocus();
    }

    /**
     * Commits the referenced value.
     */
    public void commitValue(JPopupMenu popup, Object value) {
        // Stored before stopping, so getCellEditorValue already returns the choice. The table must
        // have been set by getTableCellEditorComponent before this is called.
        this.value = value;
        // Cleared before stopCellEditing, which would otherwise refuse to stop.
        popupShowing = false;

        // Hide the popup window.
        if (popup != null)
            popup.setVisible(false);

        // Release cell editor.
        stopCellEditing();

        // Propagate modification to table.
        table.setValueAt(value, row, column);

        // Finally return focus to the parent table.
        focusTable();

    }    // END commitValue()

    /**
     * Cancels editing.
     */
    public void cancelEdit() {

        // Ignore all selections.
        popupShowing = false;
        cancelCellEditing();

        // Finally return focus to the parent table.
        focusTable();

    }    // END cancelEdit()

    //
    // CellEditor.
    //

    /**
     * Avoids stopping of the cell editing while the popup menu waits for a
     * selection.
     */
    public boolean stopCellEditing() {

        // Wait for a real selection from the user.
        if (popupShowing == false)
            return super.stopCellEditing();
        else
            return false;

    }    // END stopCellEditing()

    /**
     * Resets the popup state and cancels editing.
     */
    public void cancelCellEditing() {

        // Global reset behavior.
        popupShowing = false;
        // Cleared before the base class notifies listeners, so a later stop is not blocked.
        super.cancelCellEditing();

    }    // END cancelCellEditing()

    //
    // Class methods.
    //

    /**
     * Returns an editor for the supplied item using the default option model.
     */
    static PopupCellEditor forUrlItem(URLIconOptionItem item) {

        // Create editor using the provided context.
        PopupCellEditor editor = new PopupCellEditor(
                item, null, ChoiceEditors.DEFAULT_MODEL
        );

        // No translator is supplied; the menu receives null.
        return editor;

    }    // END forUrlItem()

    /**
     * Returns an image editor for the supplied item.
     */
    static PopupCellEditor forImageItem(ImageOptionItem item) {

        // Create editor using the provided context.
        PopupCellEditor editor = new PopupCellEditor(
                item,
                null,
                ChoiceEditors.IMAGE_MODEL
        );

        // Same as forUrlItem, but entries come from the image option model.
        return editor;

    }    // END forImageItem()

}    // END class PopupCellEditor
