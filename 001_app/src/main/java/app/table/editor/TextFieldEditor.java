package app.table.editor;

import java.awt.Color;
import java.util.Map;

import javax.swing.JTextField;

/** Text field editor. */
class TextFieldEditor extends AbstractTextEditor
{
  /**
   * Creates a {@link TextFieldEditor} for the specified context.
   *
   * @param context the option item.
   */
  public TextFieldEditor(Flags context, Map objectAndStyle)
  {
    this(context, objectAndStyle, new JTextField(columnsOf(context, objectAndStyle)));
  }

  TextFieldEditor(Flags context, Map objectAndStyle, JTextField textField)
  {
    super(context, objectAndStyle, textField);
    // The key listener gets this editor, not the field.
    textField.addKeyListener(new ListUtil(this));
  }

  protected void commitEdit()
  {
    // Takes the field's text as the new value; the boolean flag is passed as true.
    setTextValue(this.component.getText(), true);
  }

  Color getBackgroundColor(boolean enabled)
  {
    Color color;
    
    if (enabled)
    {
      color = ColorDefaults.get("TextField.background");
    }
    else
    {
      color = ColorDefaults.get("TextField.inactiveBackground");
    }
    return color;
  }
}
