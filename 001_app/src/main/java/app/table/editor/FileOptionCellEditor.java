/*
 * Edits a table cell as a file path, using a SearchBox whose text field holds the path and whose
 * button opens a JFileChooser. getTableCellEditorComponent loads the cell value into the field.
 * Enter in the field goes to a StopEditingListener and the button goes to an ImageChooserAction,
 * and both receive this editor. The package-level static helpers expose the private chooser steps
 * and the fire methods. getFileChooser supplies a chooser, updateChooserDirectory points it at the
 * typed path, and showChooserDialog opens it with a parent chosen by the zO rules.
 */
package app.table.editor;

import java.awt.Component;
import java.io.File;
import java.lang.ref.WeakReference;

import javax.swing.AbstractCellEditor;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import app.config.ClassLookup;
import app.config.ValueConverter;

class FileOptionCellEditor extends AbstractCellEditor implements TableCellEditor, ItemAware {
    /**
     * Held weakly so the editor does not keep a removed table reachable; get() may then return
     * null, which reaches zO.resolveComponent as a null owner.
     */
    WeakReference tableRef;
    private SearchBox panel;
    private ValueConverter formatter = ClassLookup.getDefaultConverter();
    private SettingEditor item;

    String addFileProtocol(String path) {
        return Boolean.TRUE.equals(this.getEditor().getFlags()
                .getAttribute("FileOptionItem.prefixFileProtocol")) && !path.startsWith("file://") && path.trim().length() > 0
                        ? new StringBuffer().append("file://").append(path).toString() : path;
    }

    String stripFileProtocol(String f) {
        if (Boolean.TRUE.equals(this.getEditor().getFlags()
                .getAttribute("FileOptionItem.prefixFileProtocol")) && f.startsWith("file://")) {
            f = f.substring(7);
        }

        return f;
    }

    FileOptionCellEditor() {
        this.panel = new SearchBox();
        this.panel.getTextField().addActionListener(new StopEditingListener(this));
        this.panel.getButton().addActionListener(new ImageChooserAction(this));
    }

    public SettingEditor getEditor() {
        return this.item;
    }

    public void setEditor(SettingEditor item) {
        this.item = item;
    }

    public Object getCellEditorValue() {
        return this.panel.getTextField().getText();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.tableRef = new WeakReference(table);
        this.panel.getTextField().setText(this.formatValue(value));
        // Select-all is applied only when the item asks for it and the field is editable; the item
        // must already be set, because shouldSelectTextOnFocus reads its flags.
        if (this.shouldSelectTextOnFocus() && this.panel.getTextField().isEditable()) {
            this.panel.getTextField().selectAll();
        }

        table.repaint(table.getCellRect(row, column, false));
        return this.panel;
    }

    private String formatValue(Object value) {
        ValueConverter f = this.formatter;
        Class type;
        if (value != null) {
            type = value.getClass();
        } else if (ComponentFactory.objectClass == null) {
            type = ComponentFactory.classForName("java.lang.Object");
            ComponentFactory.objectClass = type;
        } else {
            type = ComponentFactory.objectClass;
        }

        return f.format(value, type);
    }

    private JFileChooser getFileChooser() {
        if (this.item != null) {
            // A JFileChooser stored under this flag is reused on every call, so its state carries
            // across edits; any other value gets a fresh chooser.
            Object outArg = this.item.getFlags().getAttribute("FileOptionItem.fileChoose");
            if (outArg instanceof JFileChooser) {
                return (JFileChooser) outArg;
            }
        }

        JFileChooser c = new JFileChooser();
        // 0 is JFileChooser.OPEN_DIALOG.
        c.setDialogType(0);
        return c;
    }

    private void updateChooserDirectory(JFileChooser chooser) {
        String path = this.stripFileProtocol(this.panel.getTextField().getText());
        // An empty field leaves the chooser's directory unchanged.
        if (path.length() > 0) {
            File loc = new File(path);
            // For a file such as "/home/u/pic.png" the chooser opens in "/home/u"; a bare name
            // like "pic.png" has no parent, so null is passed.
            if (!loc.isDirectory()) {
                loc = loc.getParentFile();
            }

            chooser.setCurrentDirectory(loc);
        }

    }

    private int showChooserDialog(JFileChooser chooser) {
        Component locator = zO.resolveComponent(this.getEditor().getFlags(), (JTable) this.tableRef.get(),
                this.panel);
        // Types 0, 1 and 2 are JFileChooser's open, save and custom dialog types; the custom case
        // reuses the chooser's own approve button text, and any other type opens as an open
        // dialog. The result is the chooser's return option, such as APPROVE_OPTION.
        switch (chooser.getDialogType()) {
            case 0:
                return chooser.showOpenDialog(locator);
            case 1:
                return chooser.showSaveDialog(locator);
            case 2:
                return chooser.showDialog(locator, chooser.getApproveButtonText());
            default:
                return chooser.showOpenDialog(locator);
        }
    }

    private boolean shouldSelectTextOnFocus() {
        Flags f = this.item.getFlags();
        // A null flags object means no select-all.
        return f == null ? false
                : Boolean.TRUE.equals(f.getAttribute("ItemEditor.selectTextOnFocusGained"));
    }

    static void stopEditingFor(FileOptionCellEditor filecelleditor) {
        // Fires editing stopped, so the table reads getCellEditorValue and ends the edit.
        filecelleditor.fireEditingStopped();
    }

    static JFileChooser chooserOf(FileOptionCellEditor filecelleditor) {
        return filecelleditor.getFileChooser();
    }

    static void updateChooserOf(FileOptionCellEditor filecelleditor, JFileChooser jfilechooser) {
        filecelleditor.updateChooserDirectory(jfilechooser);
    }

    static int showChooserOf(FileOptionCellEditor filecelleditor, JFileChooser jfilechooser) {
        return filecelleditor.showChooserDialog(jfilechooser);
    }

    static SearchBox panelOf(FileOptionCellEditor filecelleditor) {
        return filecelleditor.panel;
    }

    static void stopEditing(FileOptionCellEditor filecelleditor) {
        filecelleditor.fireEditingStopped();
    }

    static void cancelEditing(FileOptionCellEditor filecelleditor) {
        // Fires editing canceled, so the table drops the edit and keeps the old value.
        filecelleditor.fireEditingCanceled();
    }
}
