/*
 * File chooser spec that returns fixed key strings for its title and extension, and no file filter
 * for any flags.
 */
package app.table.editor;

import javax.swing.filechooser.FileFilter;

final class ValueTracker implements FileChooserSpec {
  ValueTracker() {
  }

  public String getTitle() {
    return "FileOptionItem.fileChoose";
  }

  public String getExtension() {
    return "FileOptionItem.fileChooserMethod";
  }

  public FileFilter createFileFilter(Flags flags) {
    return null;
  }
}
