package app.table.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import app.config.ValueConverter;

class FileChooserCellEditor extends AbstractCellEditor implements TableCellEditor, ItemAware {
    private JPanel panel;
    private JButton button;
    private JTextField textField;
    /**
     * Turns the incoming cell value into display text.
     */
    private ValueConverter converter = new UrlEditor();
    private SettingEditor item;

    public FileChooserCellEditor() {
        textField = new JTextField();
        textField.addActionListener(new ChainKind(this));
        button = new JButton("...");
        button.setMargin(new Insets(0, 0, 0, 0));
        // Sizes the button to the text field's height so the two line up in the cell.
        button.setPreferredSize(new Dimension(button.getPreferredSize().width, textField.getPreferredSize().height));
        button.addActionListener(new FileChooserAction(this));
        panel = new JPanel(new BorderLayout());
        // Transparent, so the table's cell background shows around the field.
        panel.setOpaque(false);
        panel.add(textField, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
    }

    String stripFileProtocol(String path) {
        if (Boolean.TRUE.equals(getEditor().getFlags().getAttribute("FileOptionItem.prefixFileProtocol")) && path.startsWith("file://")) {
            path = path.substring(7);
        }

        return path;
    }

    public SettingEditor getEditor() {
        return item;
    }

    public void setEditor(SettingEditor item) {
        this.item = item;
    }

    public Object getCellEditorValue() {
        // Returns the text as typed, without converting it back through the converter.
        return textField.getText();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        textField.setText(toText(value));
        table.repaint(table.getCellRect(row, column, false));
        return panel;
    }

    private String toText(Object value) {
        ValueConverter valueConverter = converter;
        Class valueClass;
        // A null value is converted as type Object.
        if (value != null) {
            valueClass = value.getClass();
        } else {
            valueClass = Object.class;
        }

        return valueConverter.convert(value, valueClass);
    }

    private JFileChooser createChooser() {
        if (item != null) {
            // A JFileChooser stored under this attribute is reused; otherwise each call creates a
            // fresh open dialog.
            Object attribute = item.getFlags().getAttribute("FileOptionItem.fileChoose");
            if (attribute instanceof JFileChooser) {
                return (JFileChooser) attribute;
            }
        }

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        return chooser;
    }

    private void setChooserDirectory(JFileChooser chooser) {
        String path = stripFileProtocol(textField.getText());
        if (path.length() > 0) {
            File file = new File(path);
            // For a file path the chooser opens in the parent folder; empty text keeps the
            // chooser's own folder.
            if (!file.isDirectory()) {
                file = file.getParentFile();
            }

            chooser.setCurrentDirectory(file);
        }
    }

    private int showChooserDialog(JFileChooser chooser) {
        // Shows the dialog that matches the chooser's type, with its approve button text for
        // custom dialogs; unknown types fall back to an open dialog.
        switch (chooser.getDialogType()) {
            case JFileChooser.OPEN_DIALOG:
                return chooser.showOpenDialog(panel);
            case JFileChooser.SAVE_DIALOG:
                return chooser.showSaveDialog(panel);
            case JFileChooser.CUSTOM_DIALOG:
                return chooser.showDialog(panel, chooser.getApproveButtonText());
            default:
                return chooser.showOpenDialog(panel);
        }
    }

    // Accessors used by FileChooserAction.
    static JFileChooser getChooser(FileChooserCellEditor e) {
        return e.createChooser();
    }

    static void configureChooser(FileChooserCellEditor e, JFileChooser chooser) {
        e.setChooserDirectory(chooser);
    }

    static int showChooser(FileChooserCellEditor e, JFileChooser chooser) {
        return e.showChooserDialog(chooser);
    }

    static JTextField getTextField(FileChooserCellEditor e) {
        return e.textField;
    }

    static ValueConverter getConverter(FileChooserCellEditor e) {
        return e.converter;
    }

    static void focusTextField(FileChooserCellEditor e) {
        e.textField.requestFocusInWindow();
    }

    /** Shows the editor again after the chooser closed. */
    static void refresh(FileChooserCellEditor e) {
        e.panel.repaint();
    }
}
