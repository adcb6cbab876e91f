package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JFileChooser;

import app.util.Log;

class FileChooserAction implements ActionListener {
    private final FileEditor outer;

    /**
     * Constructs a FileChooserAction.
     * 
     * @param outer
     *            the reference to the parent that created this item
     */
    FileChooserAction(FileEditor outer) {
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
        JFileChooser chooser = FileEditor.getChooser(
                this.outer);
        FileEditor.configureChooser(
                this.outer, chooser);
        // 0 is JFileChooser.APPROVE_OPTION; a cancelled or failed dialog skips straight to the
        // refresh.
        if (FileEditor.showChooser(this.outer, chooser) == 0) {
            URL url = null;
            try {
                // File.toURL is declared to throw MalformedURLException, a subclass of
                // IOException, which the catch below logs without changing the field.
                url = chooser.getSelectedFile().toURL();
                FileEditor.getTextField(this.outer)
                        .setText(
                                FileEditor.getConverter(this.outer)
                                        .format(
                                                url,
                                                url
                                                        .getClass()));
            } catch (IOException e) {
                Log.warning("file problem: " + e);
            }
            // move focus to the text field
            FileEditor.focusTextField(
                    this.outer);
        }
        // Runs whether or not a file was chosen.
        FileEditor.refresh(this.outer);
    }
}
