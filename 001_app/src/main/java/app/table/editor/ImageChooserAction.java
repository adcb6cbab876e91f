/*
 * Button action for the image option editor: it shows the chooser, writes the chosen file's
 * canonical path into the text field and then ends editing.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import app.config.Logger;

class ImageChooserAction implements ActionListener {
    private final FileOptionCellEditor owner;

    ImageChooserAction(FileOptionCellEditor owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = FileOptionCellEditor.chooserOf(owner);
        FileOptionCellEditor.updateChooserOf(owner, chooser);
        if (FileOptionCellEditor.showChooserOf(owner, chooser) == JFileChooser.APPROVE_OPTION) {
            File file = null;

            try {
                file = chooser.getSelectedFile();
                // A name that does not exist is replaced by its parent folder.
                if (!file.exists()) {
                    file = file.getParentFile();
                }

                FileOptionCellEditor.panelOf(owner).getTextField().setText(owner.addFileProtocol(file.getCanonicalPath()));
            } catch (IOException ex) {
                Logger.log("file problem: " + ex);
            }

            // Editing is stopped even when the path could not be read.
            FileOptionCellEditor.stopEditing(owner);
        }

        // Runs for every outcome, both after a stop and after a cancelled dialog.
        FileOptionCellEditor.cancelEditing(owner);
    }
}
