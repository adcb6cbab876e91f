/*
 * Option item limited to URL values. Its item class is URL, and setValue hands only a URL or null
 * on to BaseOption. Any other value is rejected with an IllegalArgumentException that names the
 * class it received.
 */
package app.table.editor;

import java.net.URL;

import javax.swing.table.TableCellEditor;

class UrlOptionItem extends BaseOption {
  /**
   * Static, so every URL option uses this same editor instance under the component factory key.
   */
  private static TableCellEditor urlEditor = new FileChooserCellEditor();
  static Class urlClass;
  static Class urlClassAlt;

  public UrlOptionItem(String name, URL url) {
    super(name, url);
    this.setItemClass(urlClass == null ? (urlClass = lookupClass("java.net.URL")) : urlClass);
    this.setAttribute(ComponentFactory.COMPONENT_FACTORY_KEY, urlEditor);
  }

  public void setValue(Object newValue) {
    try {
      if (newValue instanceof URL || newValue == null) {
        super.setValue(newValue);
        if (Flags.debugLevel == 0) {
          return;
        }
      }

      String message = "Argument type mismatch. Expected java.net.URL but was " + newValue.getClass().getName();
      throw new IllegalArgumentException(message);
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  public String getTitle() {
    return "URL";
  }

  static Class lookupClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
