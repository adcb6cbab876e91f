/*
 * Menu action that opens a color chooser dialog for a ColorPopupMenu. When a translator is set, it
 * first copies translated texts for Swing's chooser keys into UIManager. Afterwards it restores
 * the BundleChain fallback setting the caller had. A chosen color goes to the popup's select
 * method, and a null result dismisses the popup.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.UIManager;

class ColorChooserAction extends AbstractAction {
    private final Translator translator;
    private final JComponent parent;
    private final ColorPopupMenu popup;

    ColorChooserAction(ColorPopupMenu popup, String label, Translator translator, JComponent parent) {
        super(label);
        this.popup = popup;
        this.translator = translator;
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent event) {
        int debugLevel = Flags.debugLevel;
        if (this.translator != null) {
            // These are Swing's ColorChooser UIManager keys; each put replaces the look-and-feel
            // value for the whole application, not only this dialog.
            String[] keys = {"ColorChooser.okText", "ColorChooser.cancelText", "ColorChooser.previewText",
                    "ColorChooser.resetText", "ColorChooser.rgbBlueMnemonic", "ColorChooser.rgbBlueText",
                    "ColorChooser.rgbGreenMnemonic", "ColorChooser.rgbGreenText", "ColorChooser.rgbNameText",
                    "ColorChooser.rgbRedMnemonic", "ColorChooser.rgbRedText", "ColorChooser.sampleText",
                    "ColorChooser.swatchesNameText", "ColorChooser.swatchesRecentText"};
            boolean previousFallback = false;
            // Let the chooser texts fall back to the application's texts while they are copied.
            if (this.translator instanceof BundleChain) {
                // The caller's setting is saved so it can be put back once every key has been
                // copied.
                previousFallback = ((BundleChain) this.translator).isFallbackEnabled();
                ((BundleChain) this.translator).setFallbackEnabled(true);
            }
            int index = 0;
            while (true) {
                if (index < keys.length) {
                    String key = keys[index];
                    UIManager.put(key, this.translator.translate(key));
                    index++;
                    if (debugLevel != 0) {
                        break;
                    }
                    continue;
                }
                // Restores the saved fallback flag only after the loop has passed every key.
                if (this.translator instanceof BundleChain) {
                    ((BundleChain) this.translator).setFallbackEnabled(previousFallback);
                }
                break;
            }
        }
        String title = ColorUtil.dialogTitle(ColorPopupMenu.optionOf(this.popup), this.translator);
        // The initial color and option are read from the popup through its static accessors.
        Color color = ColorChooserDialog.showDialog(this.parent, title, ColorPopupMenu.colorOf(this.popup), ColorPopupMenu.optionOf(this.popup));
        // A chosen color leaves closing to select; only a null result reaches dismiss.
        if (color != null) {
            this.popup.select(color);
            if (debugLevel == 0) {
                return;
            }
        }
        this.popup.dismiss();
    }
}
