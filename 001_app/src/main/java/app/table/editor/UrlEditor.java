/*
 * Converts between strings and URL values for the config layer, caching the URL class in
 * UrlOptionItem.urlClass on first construction. Malformed text gives null rather than an
 * exception, and formatting uses the URL's toString.
 */
package app.table.editor;

import java.net.MalformedURLException;
import java.net.URL;

import app.config.ConverterBase;

class UrlEditor extends ConverterBase {
	
	protected UrlEditor() {
		super( UrlOptionItem.urlClass == null
				? (UrlOptionItem.urlClass = UrlOptionItem.loadClass("java.net.URL"))
				: UrlOptionItem.urlClass);
	}

	protected Object parseValue(final String proposed) throws IllegalArgumentException {
		try {
			return new URL(proposed);
		} catch (MalformedURLException ex) {
		}
		return null;
	}

	protected String formatValue(final Object value) throws IllegalArgumentException {
		return value.toString();
	}

}
