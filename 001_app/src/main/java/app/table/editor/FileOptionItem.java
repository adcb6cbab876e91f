/*
 * String-based option item titled File. Its constants are attribute key names, each carrying the
 * FileOptionItem prefix.
 */
package app.table.editor;

public class FileOptionItem extends StringBasedOptionItem {
  public static final String fileChooseKey = "FileOptionItem.fileChoose";
  public static final String prefixFileProtocolKey = "FileOptionItem.prefixFileProtocol";
  static final String fileChooserMethodKey = "FileOptionItem.fileChooserMethod";

  public FileOptionItem(String name, String value) {
    super(name, value);
  }

  public String getTitle() {
    return "File";
  }
}
