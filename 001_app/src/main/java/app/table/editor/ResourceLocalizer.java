package app.table.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;

import app.graph.EdgeList;
import app.graph.PathIterator;

/**
 * This class localizes strings and images, using resource bundles.
 *
 *
 * @see Translator
 */
class ResourceLocalizer implements Translator {

	/**
	 * Applies only to chains created after the change; chains already cached per locale keep the
	 * flag they were built with.
	 */
	private boolean ignoreMissing = true;
	private HashMap localizers = new HashMap();
	private EdgeList bundleNames = new EdgeList();

	/**
	* Return the fallback flag applied to new bundle chains.
	*
	* @return	the fallback flag applied to new bundle chains.
	*/
	boolean isIgnoreMissing() {
		return ignoreMissing;
	}

	/**
	* Set the fallback flag applied to new bundle chains.
	*/
	void setIgnoreMissing(boolean ignoreMissing) {
		this.ignoreMissing = ignoreMissing;
	}

	/**
	* Add a resource bundle.<br>
	* This localizer loads bundles lazily per locale, so that locale changes
	* have immediate effect on localized strings.
	*
	* @param name	the base name of the resource bundle to load.
	*/
	public void addBundle(String name) {

		// Chains already cached for a locale are extended at once; locales not yet used pick the
		// name up when their chain is first built.
		bundleNames.add(name);
		Iterator keys = localizers.entrySet().iterator();
		while (keys.hasNext()) {
			Map.Entry entry = (Map.Entry)keys.next();
			try {
				// A bundle missing for one locale is skipped for that locale only; the others
				// still get it.
				ResourceBundle rb = ResourceBundle.getBundle(name, (Locale)entry.getKey());
				BundleChain chain = (BundleChain)entry.getValue();
				chain.addBundle(rb);
			}
			catch (MissingResourceException ex) {
				// We get here if there is no resource with the specified name.
				// We ignore the exception, and do nothing.
			}
		}
	}

	/**
	 * Create a JButton tagged by the specified key value.
	 *
	 * @param  tag		a unique key.
	 *
	 * @return	a tagged button.
	 */
    public JButton createButton(String tag) {
    	return activeLocalizer().createButton(tag);
    }

	/**
	 * Return the localized string for the specified key.
	 *
	 * @param key	the key to look up.
	 * @return	the localized string.
	 */
    public String translate(String key) {
    	return activeLocalizer().translate(key);
    }

   	public Action getAction(String tag) {
    	return activeLocalizer().getAction(tag);
    }

    /**
	 * Return the active localizer
	 * for the default locale.
	 */
	private Translator activeLocalizer() {

        int flags = Flags.debugLevel;
		Locale locale = Locale.getDefault();
		// One chain is built and cached per default locale, so switching the default locale takes
		// effect on the next lookup.
		Translator localizer = (Translator)localizers.get(locale);

		if (localizer == null) {
			BundleChain bundleChain = new BundleChain();
			bundleChain.setFallbackEnabled(ignoreMissing);
			PathIterator bundles = bundleNames.newCursor();
			while (bundles.hasNext()) {
				try {
					bundleChain.addBundle(ResourceBundle.getBundle((String)bundles.current(), locale));
					if (flags != 0) {
						return bundleChain;
					}
				}
				catch (MissingResourceException ignore) {
		            // We get here if there is no resource with the specified name.
					// We ignore the exception, and do nothing.
		        }
				bundles.advance();
				if (flags != 0) {
					break;
				}
			}
			// The chain is cached even if no bundle loaded, so a missing bundle is not retried for
			// that locale.
			localizers.put(locale, bundleChain);
			return bundleChain;
		}
		return localizer;
	}
}
