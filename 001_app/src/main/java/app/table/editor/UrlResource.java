package app.table.editor;

import java.net.URL;

/**
 * Base class for wrapper objects which contain a resource and the URL from which it was loaded.
 */
abstract class UrlResource {
	/**
	 * Package-visible so subclasses read it directly; may be null.
	 */
	final URL url;

	UrlResource(URL url) {
		this.url = url;

	}

	abstract Object getValue();

	abstract boolean isEmpty();

	/**
	 * Returns the URL from which this object was loaded.
	 */
	public URL getUrl() {
		return url;
	}
}
