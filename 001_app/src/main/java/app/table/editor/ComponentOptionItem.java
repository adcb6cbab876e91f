/*
 * Option that wraps a fixed Swing component. It returns that component as both its value and its
 * editor, and it ignores setValue and refresh.
 */
package app.table.editor;

import javax.swing.JComponent;

public class ComponentOptionItem
    extends Flags {
  JComponent component;

  public ComponentOptionItem(String title, JComponent component) {
    super(title);
    this.component = component;
  }

  public String getTitle() {
    return "Component";
  }

  public Object getValue() {
    return component;
  }

  public void setValue(Object obj) {
  }

  public boolean isUsable() {
    return true;
  }

  public void refresh() {
  }

  public JComponent createEditorComponent() {
    return component;
  }
}
