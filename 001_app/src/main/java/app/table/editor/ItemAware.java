/*
 * Lets an item hold and return the SettingEditor attached to it.
 */
package app.table.editor;

public interface ItemAware {
  SettingEditor getEditor();

  void setEditor(SettingEditor editor);
}
