package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JFileChooser;

import java.util.logging.Logger;

class FileChooserAction implements ActionListener {
    private final FileChooserCellEditor outer;

    /**
     * Constructs a FileChooserAction.
     * 
     * @param outer
     *            the reference to the parent that created this item
     */
    FileChooserAction(FileChooserCellEditor outer) {
        this.outer = outer;
    }

    /**
     * Shows a file chooser dialog and copies the selected file's URL on the
     * supplied TextField.
     * 
     * @param evt
     *            the action event caused by user input
     */
    public void actionPerformed(ActionEvent evt) {
        // The chooser comes from the parent editor and is configured before every show, so
        // settings stay current between uses.
        JFileChooser chooser = FileChooserCellEditor.getChooser(
                this.outer);
        FileChooserCellEditor.configureChooser(
                this.outer, chooser);
        // 0 is JFileChooser.APPROVE_OPTION; a cancelled or failed dialog skips straight to the
        // refresh.
        if (FileChooserCellEditor.showChooser(this.outer, chooser) == 0) {
            URL url = null;
            try {
                // File.toURL is declared to throw MalformedURLException, a subclass of
                // IOException, which the catch below logs without changing the field.
                url = chooser.getSelectedFile().toURL();
                FileChooserCellEditor.getTextField(this.outer)
                        .setText(
                                FileChooserCellEditor.getConverter(this.outer)
                                        .format(
                                                url,
                                                url
                                                        .getClass()));
            } catch (IOException e) {
                Logger.getLogger(FileChooserAction.class.getName()).warning("file problem: " + e);
            }
            // move focus to the text field
            FileChooserCellEditor.focusTextField(
                    this.outer);
        }
        // Runs whether or not a file was chosen.
        FileChooserCellEditor.refresh(this.outer);
    }
}
