package app.table.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

import app.util.ValueFilter;

/**
 * A CellEditor that shows a button in the cell. When the button is clicked, an
 * item-specific editor shows up in a JDialog, so the user can edit the value in
 * the item's own editor component.
 * 
 */
class ItemCellEditor extends AbstractCellEditor implements TableCellEditor,
        EditorOpener, ItemAware {
    private JPanel editorPanel;
    private JLabel label;

    /**
     * The item's value that this cell is displaying. This is taken from the
     * item in {@link #setItem(SettingEditor)}, and also set by clients that
     * need to force a new value for this cell (see {@link #setValue(Object)}).
     */
    protected Object value;

    /**
     * The item currently being edited.
     */
    protected SettingEditor item;

    /**
     * A <code>WeakReference</code> to the table currently being edited.
     */
    WeakReference tableRef;

    /**
     * Counts cancellations so a deferred openEditor request can tell that editing was cancelled
     * after it was queued.
     */
    private int cancelCount;

    private final OptionTablePanel outer;

    /**
     * Constructs a <code>ItemCellEditor</code>.
     * 
     */
    public ItemCellEditor(final OptionTablePanel outer) {
        this.outer = outer;
        this.label = new HtmlSafeLabel();
        JButton button = createButton();
        this.editorPanel = new JPanel(new BorderLayout());
        this.editorPanel.setOpaque(false);
        this.editorPanel.add(this.label, BorderLayout.CENTER);
        this.editorPanel.add(button, BorderLayout.EAST);
        this.editorPanel.addFocusListener(new FocusOpener(this,
                button));
    }

    /**
     * Builds the button that shows the cell editor (a JDialog). Subclasses may
     * override this method to provide other implementations.
     * 
     * @return the button
     */
    protected JButton createButton() {
        JButton button = ComponentFactory.createButton(this.label
                .getPreferredSize().height);
        button.addActionListener(new RefreshActionListener(this));
        return button;
    }

    /**
     * Opens the item's editor in a modal dialog, unless editing has been
     * cancelled since the request was made.
     * 
     * @param cancelCount
     *            the cancel counter at the time of the request
     */
    public void openEditor(int cancelCount) {
        // A request made before a cancel is stale and is dropped.
        if (cancelCount != getCancelCount()) {
            return;
        }
        SettingEditor item = getEditor();
        Flags flags = item.getFlags();
        String nameKey = ColorUtil.localizationKey(flags);

        // The table is only weakly held; openEditor assumes getTableCellEditorComponent has run
        // and the table is still reachable.
        JTable table = (JTable) this.tableRef.get();
        Frame frBase = JOptionPane.getFrameForComponent(table);
        JDialog dlg = new JDialog(frBase, localize(nameKey, flags.getName()),
                true);

        ItemEditorFactory factory = OptionTablePanel.getEditorFactory(this.outer);
        // The dialog editor is built with IN_DIALOG set, so the factory can tell it is not
        // rendering an inline cell.
        Map options = new HashMap(1);
        options.put(ComponentFactory.IN_DIALOG, Boolean.TRUE);
        SettingEditor dialogEditor = factory.createEditor(flags, options);
        // The font name is copied only when both editors are ConfigurableEditor, so the dialog
        // text matches the cell.
        if (item instanceof OptionNode
                && dialogEditor instanceof OptionNode) {
            ((OptionNode) dialogEditor).setOption("ItemEditor.fontName",
                    ((OptionNode) item).getOption("ItemEditor.fontName"));
        }
        ItemEditorActionListener okAction = new ItemEditorActionListener(this, dialogEditor);
        CancelAction cancelAction = new CancelAction(this);
        JButton okButton = getResources().createButton("OK_ACTION.NAME");
        okButton.addActionListener(okAction);
        JButton cancelButton = getResources().createButton("CANCEL_ACTION.NAME");
        cancelButton.addActionListener(cancelAction);
        dlg.getRootPane().setDefaultButton(okButton);
        // 27 is the Escape key code, and 1 is JComponent.WHEN_IN_FOCUSED_WINDOW, so Escape cancels
        // from anywhere in the dialog.
        dlg.getRootPane().registerKeyboardAction(cancelAction,
                "CANCEL_ACTION.NAME", KeyStroke.getKeyStroke(27, 0), 1);
        // 10 is the Enter key code; a second binding with modifier 2 (Ctrl) also confirms, so
        // Ctrl+Enter works even when the focused editor consumes plain Enter.
        dlg.getRootPane().registerKeyboardAction(okAction, "OK_ACTION.NAME",
                KeyStroke.getKeyStroke(10, 0), 1);
        dlg.getRootPane().registerKeyboardAction(okAction, "OK_ACTION.NAME",
                KeyStroke.getKeyStroke(10, 2), 1);

        // One row of two equal columns with an 11 pixel gap keeps OK and Cancel the same width.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 11, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.weightx = 1.0;
        // 23 is GridBagConstraints.FIRST_LINE_START, anchoring each row to the top-left.
        constraints.anchor = 23;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 1, 0, 0);
        constraints.fill = 0;
        constraints.weighty = 0.0;
        contentPanel.add(new JLabel(localize(nameKey, flags.getName())),
                constraints);
        constraints.gridy++;
        constraints.insets = new Insets(6, 1, 0, 0);
        // Fill 1 is BOTH and weighty 1.0, so only the editor row grows when the dialog is resized;
        // the label and button rows keep their natural size.
        constraints.fill = 1;
        constraints.weighty = 1.0;
        contentPanel.add(((ComponentHost) dialogEditor).getComponent(), constraints);
        constraints.gridy++;
        constraints.insets = new Insets(17, 0, 0, 0);
        constraints.fill = 0;
        constraints.weighty = 0.0;
        contentPanel.add(buttonPanel, constraints);

        dlg.setContentPane(contentPanel);
        // Packing must happen before placement so DialogPlacement works from the final dialog
        // size.
        dlg.pack();
        zO.placeDialog(flags, table, dlg);
        // The listener closes the dialog when cell editing stops or is cancelled elsewhere.
        addCellEditorListener(new DialogCloser(dlg));
        // The dialog is modal, so this call blocks until it closes; the focus request only runs
        // afterwards.
        dlg.setVisible(true);
        okButton.requestFocus();
    }

    /**
     * Sets the value for this cell. The value has changed regardless of what is
     * in the dialog, because the UI got the new value from somewhere.
     * 
     * @param value
     *            the new value
     */
    void setValue(Object value) {
        this.value = value;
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
     * Sets the item currently being edited.
     * 
     * @param item
     *            the item
     */
    public void setEditor(SettingEditor item) {
        this.item = item;
        // The cached value is reset from the item each time the item changes, which discards any
        // earlier setValue.
        this.value = item.getValue();
    }

    /**
     * Gets the current value of this editor.
     * 
     * @return the editor's value
     */
    public Object getCellEditorValue() {
        return this.value;
    }

    /**
     * Sets up the editor for the cell specified.
     * 
     * @param table
     *            the <code>JTable</code> that is asking the editor to edit
     * @param value
     *            the value of the cell to be edited
     * @param isSelected
     *            true if the cell is to be rendered with the selection
     *            highlighted; otherwise false
     * @param row
     *            the row index of the cell being edited
     * @param column
     *            the column index of the cell being edited
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        this.tableRef = new WeakReference(table);
        // Font and background follow the table so the editor looks like the cell it covers.
        this.label.setFont(table.getFont());
        this.label.setText(toDisplayString(value));
        this.label.setBackground(table.getBackground());
        // Repainting the cell rectangle clears any rendered content left under the transparent
        // editor panel.
        table.repaint(table.getCellRect(row, column, false));
        return this.editorPanel;
    }

    /**
     * Gets the string that will be shown in the cell editor displaying the
     * supplied value. A string value is returned as it is. Else, if the item's
     * settings supply a premade display string, return that string. Else, if
     * the value is not <code>null</code>, return the value's
     * <code>toString()</code> output. In all other cases, return an empty
     * string.
     * 
     * @param value
     *            the value to be converted to a String for display
     * @return the display string
     */
    protected String toDisplayString(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        // A configured DISPLAY_STRING replaces the text of every non-String value, including null.
        Object strValue = this.item.getFlags().getAttribute(
                ComponentFactory.DISPLAY_STRING);
        if ((strValue instanceof String)) {
            return (String) strValue;
        }
        return (value != null) ? value.toString() : "";
    }

    /**
     * Tests whether the specified value passes the text filter constraint(s)
     * configured for this item.
     * 
     * @param value
     *            the value under test
     * @return <code>true</code> if this value passes the filter (and may be
     *         applied to the item), <code>false</code> if it fails (and may be
     *         not be applied to the item)
     */
    protected boolean passesFilter(Object value) {
        SettingEditor item = getEditor();
        Object filter = item.getFlags().getAttribute(
                "TableEditor.valueFilter");
        // An item without a ValueFilter accepts every value.
        if (filter instanceof ValueFilter) {
            return ((ValueFilter) filter).accepts(value);
        }
        return true;
    }

    private String localize(String nameKey, String fallBack) {
        Translator resources = getResources();
        String retValue = resources != null ? resources.translate(nameKey)
                : nameKey;
        // A translator that returns the key unchanged has no entry for it, so the caller's
        // fallback is used.
        return retValue.equals(nameKey) ? fallBack : retValue;
    }

    private Translator getResources() {
        Translator retValue = this.outer.getTranslator();
        // Falls back first to the parent's translator, then the application-wide one, then a
        // DefaultTranslator set to use keys, so this never returns null.
        if (retValue == null) {
            retValue = AppContext.getTranslator();
        }
        if (retValue == null) {
            retValue = new ResourceLocalizer();
            ((ResourceLocalizer) retValue).setIgnoreMissing(true);
        }
        return retValue;
    }

    private void focusTable() {
        JTable table = (JTable) this.tableRef.get();
        if (table != null) {
            if (!table.hasFocus()) {
                table.requestFocus();
            }
        }
    }

    public void cancelCellEditing() {
        // The counter is bumped before the listeners are told, so pending deferred openings see
        // the cancel.
        this.cancelCount++;
        super.cancelCellEditing();
    }

    int getCancelCount() {
        return this.cancelCount;
    }

    public boolean stopCellEditing() {
        // The cached value is written back to the item before editing stops.
        this.item.setValue(this.value);
        return stopEditingInternal();
    }

    boolean stopEditingInternal() {
        // Focus goes back to the table so keyboard navigation continues after the edit.
        focusTable();
        return super.stopCellEditing();
    }

    static void refocusTable(ItemCellEditor v) {
        v.focusTable();
    }
}
