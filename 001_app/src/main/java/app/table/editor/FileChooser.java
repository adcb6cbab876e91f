/*
 * Interface with one method that returns a File for a given parent component.
 */
package app.table.editor;

import java.awt.Component;
import java.io.File;

interface FileChooser {
    File chooseFile(Component parent);
}
