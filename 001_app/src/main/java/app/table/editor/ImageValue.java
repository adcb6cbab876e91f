package app.table.editor;

import java.net.URL;

import javax.swing.Icon;

/**
 * Container class which stores an Icon and a source URL.
 */
public class ImageValue extends UrlResource {
	private final Icon icon;

	/**
	 * Creates a new ImageValue object.
	 *
	 * @param icon the Icon which is displayed in Label components.
	 * @param url the URL from which the Icon was loaded.
	 */
	public ImageValue(Icon icon, URL url) {
		super(url);
		this.icon = icon;
	}

	/**
	 * Returns an Icon which can be displayed in the GUI.
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * Returns true if this ImageValue was constructed with null URL and Icon arguments.
	 */
	public boolean isEmptyIcon() {
		// Empty only when both are null; a URL alone or an icon alone is not empty.
		return ((url == null) && (icon == null));
	}

	/**
	 * Returns true if o has the same URL, or, where either has no URL, the same Icon.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		final ImageValue other = (ImageValue) o;
		// special case: if two URL objects are available, compare their external form
		if ((url != null) && (other.url != null)) {
			return url.toExternalForm().equals(other.url.toExternalForm());
		}
		// Reached when at least one URL is null; from here only the icons decide equality.
		if (icon != null) {
			if (!icon.equals(other.icon)) {
				return false;
			}
		} else {
			if (other.icon != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the same hashcode for every ImageValue.
	 */
	public int hashCode() {
		// equals lets matching URLs outweigh differing icons, and matching icons outweigh a
		// missing URL, so neither field can feed the hash and stay consistent with equals.
		return ImageValue.class.hashCode();
	}

	Object getValue() {
		return getIcon();
	}

	boolean isEmpty() {
		return isEmptyIcon();
	}
}
