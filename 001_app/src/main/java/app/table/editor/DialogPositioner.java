/*
 * Callback interface that places a dialog relative to a given parent component.
 */
package app.table.editor;

import java.awt.Component;

import javax.swing.JDialog;

interface DialogPositioner {
    void positionDialog(Component parentComponent, JDialog dialog);
}
