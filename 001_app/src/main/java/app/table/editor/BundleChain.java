/*
 * Resolves text keys against a stack of resource bundles and returns the first hit. When no bundle
 * has the key, the result is either the application-wide translation from AppContext, if fallback
 * is enabled, or the key itself unchanged. Fallback starts off; ColorChooserAction turns it on
 * only while it copies the chooser texts.
 */
package app.table.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleChain extends BaseResources {
    /**
     * Raw list of ResourceBundle objects in the order they were added; translate reads it from the
     * end.
     */
    private List bundles;
    private boolean fallbackEnabled;

    public BundleChain() {
        this.bundles = new ArrayList();
        this.fallbackEnabled = false;
    }

    public void loadBundle(String str) throws MissingResourceException {
        // ResourceBundle.getBundle throws MissingResourceException for an unknown base name, and
        // then nothing is added.
        addBundle(ResourceBundle.getBundle(str));
    }

    public void addBundle(ResourceBundle resourceBundle) {
        try {
            // A null bundle is ignored, while a duplicate is added again and searched twice.
            if (resourceBundle != null) {
                this.bundles.add(resourceBundle);
            }
        } catch (MissingResourceException e) {
            throw e;
        }
    }

    public String translate(String str) {
        // The most recently added bundle wins.
        int size = this.bundles.size() - 1;
        while (size >= 0) {
            try {
                return ((ResourceBundle) this.bundles.get(size)).getString(str);
            } catch (MissingResourceException e) {
                size--;
                if (Flags.debugLevel != 0) {
                    break;
                }
            }
        }
        // A key "X" found in no bundle comes back as "X" when fallback is off.
        return this.fallbackEnabled ? AppContext.current().translate(str) : str;
    }

    boolean isFallbackEnabled() {
        return this.fallbackEnabled;
    }

    void setFallbackEnabled(boolean fallbackEnabled) {
        this.fallbackEnabled = fallbackEnabled;
    }
}
