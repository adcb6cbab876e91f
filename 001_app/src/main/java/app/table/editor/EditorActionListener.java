package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import app.config.Logger;

class EditorActionListener implements ActionListener {
    private final SimpleTextFieldEditor owner;

    EditorActionListener(SimpleTextFieldEditor owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        FileChooser chooser = FileChooserFactory.createChooser(owner.context, owner.valueTracker);
        updateChooserDirectory(chooser);
        File file = chooser.chooseFile(owner.getComponent());
        if (file != null) {
            try {
                // A typed name that does not exist is replaced by its parent folder.
                if (!file.exists()) {
                    file = file.getParentFile();
                }

                owner.setValue((Object) addFileProtocol(file.getCanonicalPath()));
                owner.setSelectedState(false);
                owner.textComponent.requestFocus();
            } catch (IOException ex) {
                Logger.log("file problem: " + ex);
            }
        }
    }

    String addFileProtocol(String path) {
        if (Boolean.TRUE.equals(owner.getContext().getAttribute("FileOptionItem.prefixFileProtocol")) && !path.startsWith("file://") && path.trim().length() > 0) {
            path = "file://" + path;
        }

        return path;
    }

    String stripFileProtocol(String path) {
        if (Boolean.TRUE.equals(owner.getContext().getAttribute("FileOptionItem.prefixFileProtocol")) && path.startsWith("file://")) {
            path = path.substring(7);
        }

        return path;
    }

    private void updateChooserDirectory(FileChooser chooser) {
        String path = stripFileProtocol(owner.textComponent.getText());
        if (path.length() > 0) {
            File file = new File(path);
            // A file path points the chooser at its parent folder; empty text leaves the chooser's
            // default folder.
            if (!file.isDirectory()) {
                file = file.getParentFile();
            }

            FileChooserFactory.setDirectory(chooser, file);
        }
    }
}
