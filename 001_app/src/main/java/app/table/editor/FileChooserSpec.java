package app.table.editor;

import javax.swing.filechooser.FileFilter;

/**
 * Implemented by classes which specify the properties of a file chooser
 * protocol.
 *
 */
interface FileChooserSpec {
	/**
	 * Returns the attribute key of a preset file chooser
	 */
	String getTitle();

	/**
	 * Returns the attribute key of a chooser method
	 */
	String getExtension();

	/**
	 * Creates the file filter, possibly null
	 */
	FileFilter createFileFilter(Flags flags);
}
