/*
 * Shows the long description of the selected table row in the owning panel, or clears it when
 * nothing is selected or the row has no description. Events are ignored while the selection is
 * still adjusting.
 */
package app.table.editor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionTextListener implements ListSelectionListener {
    private final OptionTablePanel owner;

    SelectionTextListener(OptionTablePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            int viewRow = OptionTablePanel.table(this.owner).getSelectedRow();
            if (viewRow < 0) {
                OptionTablePanel.setSelectedText(this.owner, null);
                return;
            }
            // Column 0 of the model holds the row's OptionEntry.
            OptionEntry row = (OptionEntry) OptionTablePanel.model(this.owner).getValueAt(viewRow, 0);
            // Groups and plain entries keep their descriptions under different keys; a missing or
            // non-String value clears the text.
            Object longDescription = row.getProperty(row.isGroup() ? OptionSection.LONG_DESCRIPTION_KEY : Flags.LONG_DESCRIPTION_KEY);
            if (longDescription instanceof String) {
                OptionTablePanel.setSelectedText(this.owner, (String) longDescription);
                if (Flags.debugLevel == 0) {
                    return;
                }
            }
            OptionTablePanel.setSelectedText(this.owner, null);
        }
    }
}
