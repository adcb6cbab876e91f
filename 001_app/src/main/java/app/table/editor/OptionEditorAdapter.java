/*
 * Exposes a Flags option as a SettingEditor. Value, enabled and undefined state pass straight to
 * the option. Editable and selectable are always true, and their setters do nothing.
 */
package app.table.editor;

import javax.swing.JComponent;

/**
 * Adapta una opción a la interfaz SettingEditor.
 */
final class OptionEditorAdapter implements SettingEditor {
  private final Flags option;
  private final PropertyKeys keys;

  public OptionEditorAdapter(PropertyKeys keys, Flags option) {
    this.keys = keys;
    this.option = option;
  }

  public Flags getFlags() {
    return getOption();
  }

  public Flags getOption() {
    return option;
  }

  public boolean isEditable() {
    return true;
  }

  public void setEditable(boolean isEditable) {
  }

  public boolean isSelectable() {
    return true;
  }

  public void setSelectable(boolean isSelectable) {
  }

  public Object getValue() {
    return option.getValue();
  }

  public void setValue(Object o) {
    option.setValue(o);
  }

  public boolean isEnabled() {
    return option.isEnabled();
  }

  public void setEnabled(boolean enabled) {
    option.setEnabled(enabled);
  }

  public boolean isValueUndefined() {
    return option.isValueUndefined();
  }

  public void setValueUndefined(boolean enabled) {
    option.setValueUndefined(enabled);
  }

  public void update() {
    // Calls isUsable on the option and discards the result; the editor keeps no state of its own
    // to update.
    option.isUsable();
  }

  public void reset() {
  }

  public void refresh() {
    option.refresh();
  }

  /**
   * The option's CONTEXT_KEY attribute picks the component variant and falls back to an empty
   * string when it is not a String. The adapter is stored as a client property under the editor
   * key, so code holding only the component can reach this editor.
   */
  public JComponent createComponent() {
    Object attr = option.getAttribute(Flags.CONTEXT_KEY);
    String what = (attr instanceof String) ? ((String) attr) : "";

    JComponent component = option.createComponentWith(keys.getContext(), what);
    component.putClientProperty(
        "DefaultEditorFactory.editor", this);

    return component;
  }
}
