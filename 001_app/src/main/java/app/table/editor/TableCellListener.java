package app.table.editor;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Places each shown dialog relative to the component, through zO (the location policy), using the owner's
 * flags.
 */
final class TableCellListener implements DialogPositioner {
    private final Flags owner;
    private final JComponent component;

    TableCellListener(Flags owner, JComponent component) {
        this.owner = owner;
        this.component = component;
    }

    public void positionDialog(Component parent, JDialog dialog) {
        zO.placeDialog(owner, component, dialog);
    }
}
