/*
 * Applies the zoom combo's choice: the first entry fits the page, the second fits the width, and
 * any other entry or typed text is read as a percentage.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomComboListener implements ActionListener {

    /*synthetic*/
    private final PrintController printController;

    ZoomComboListener(PrintController printController) {
        this.printController = printController;
    }

    public void actionPerformed(ActionEvent evt) {
        boolean debug = ConnectionEnd.DEBUG;
        if (PrintController.getZoomCombo(this.printController).getSelectedIndex() == 0) {
            this.printController.fitPage();
            if (!debug) {
                return;
            }
        }

        if (PrintController.getZoomCombo(this.printController).getSelectedIndex() == 1) {
            this.printController.fitWidth();
            if (!debug) {
                return;
            }
        }

        String text = PrintController.getZoomCombo(this.printController).getSelectedItem().toString().trim();
        // Only a '%' after the number is cut off. Text that starts with '%' then fails to parse
        // and is replaced by the current zoom.
        if (text.indexOf('%') > 0) {
            text = text.substring(0, text.indexOf('%')).trim();
        }

        try {
            double percent = Double.parseDouble(text);
            // Zoom is kept in tenths of a percent. "125.5 %" parses to 125.5 and is stored as
            // 1255; the cast drops finer digits, so 33.33 becomes 333.
            PrintController.getZoomModel(this.printController).setZoom(((int) (percent * 10.0D)));
            return;
        } catch (Exception e) {
            int zoom = PrintController.getZoomModel(this.printController).getZoom();
            // Text that does not parse puts the current zoom back into the combo; a zoom of 1255
            // is shown as "125.5%".
            text = new StringBuffer().append(String.valueOf(zoom / 10)).append(".").append(String.valueOf(zoom % 10)).append("%").toString();
            PrintController.getZoomCombo(this.printController).setSelectedItem(text);
        }
    }

}
