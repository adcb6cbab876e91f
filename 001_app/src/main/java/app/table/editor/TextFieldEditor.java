/*
 * Edits an option in a single-line text field sized by the configured column count. An Enter key
 * listener is attached to the field, and the background colour is chosen from the style defaults
 * by enabled state.
 */
package app.table.editor;

import java.awt.Color;
import java.util.Map;

import javax.swing.JTextField;

/** Text field editor. */
class TextFieldEditor extends TextItemEditor
{
  /**
   * Creates a {@link TextFieldEditor} for the specified context.
   *
   * @param context the option item.
   */
  public TextFieldEditor(Flags context, Map objectAndStyle)
  {
    // The column count is derived from the context and the style map by the inherited getColumns.
    this(context, objectAndStyle, new JTextField(getColumns(context, objectAndStyle)));
  }

  TextFieldEditor(Flags context, Map objectAndStyle, JTextField textField)
  {
    super(context, objectAndStyle, textField);
    textField.addKeyListener(new EnterKeyListener(this));
  }

  protected void commitEdit()
  {
    // Commits the field's current text, passing true as updateText's flag.
    updateText(textComponent.getText(), true);
  }

  Color getBackgroundColor(boolean enabled)
  {
    Color color;
    
    if (enabled)
    {
      color = ColorDefaults.getStyleColor("TextField.background");
    }
    else
    {
      // Both colours are looked up again on every call, so a changed style default takes effect on
      // the next call.
      color = ColorDefaults.getStyleColor("TextField.inactiveBackground");
    }
    return color;
  }
}
