/*
 * Adapts a JFileChooser to the FileChooser interface: it shows the dialog that fits the chooser's
 * type and returns the chosen file.
 */
package app.table.editor;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

final class FileChooserRunner implements FileChooser {
    final JFileChooser chooser;

    FileChooserRunner(JFileChooser chooser) {
        this.chooser = chooser;
    }

    public File chooseFile(Component parent) {
        // Returns null unless the user approves; a cancel or an error also gives null.
        return showChooserDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private int showChooserDialog(Component parent) {
        // Custom dialogs use the chooser's approve button text; any unknown type shows an open
        // dialog.
        switch (chooser.getDialogType()) {
            case JFileChooser.OPEN_DIALOG:
                return chooser.showOpenDialog(parent);
            case JFileChooser.SAVE_DIALOG:
                return chooser.showSaveDialog(parent);
            case JFileChooser.CUSTOM_DIALOG:
                return chooser.showDialog(parent, chooser.getApproveButtonText());
            default:
                return chooser.showOpenDialog(parent);
        }
    }
}
