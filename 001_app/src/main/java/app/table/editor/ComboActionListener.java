/*
 * Relays a palette selection to the popup menu: the event source must be a ColorPalettePanel, and
 * its model's selected item is passed to select.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComboActionListener implements ActionListener {
    private final ColorPopupMenu owner;

    ComboActionListener(ColorPopupMenu owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.select(((ColorPalettePanel) event.getSource()).getModel().getSelectedItem());
    }
}
