package app.table.editor;

import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class TextAreaEditor extends TextItemEditor
{
  private JScrollPane scrollPane;

  /**
   * Creates an editable {@link TextAreaEditor} for the specified context.
   *
   * @param context the option item.
   */
  public TextAreaEditor(Flags context, Map objectAndStyle)
  {
    // Convenience form that is always editable.
    this(context, objectAndStyle, true);
  }

  /**
   * Creates a {@link TextAreaEditor} for the specified context.
   *
   * @param context the option item.
   */
  public TextAreaEditor(Flags context, Map objectAndStyle, boolean enabled)
  {
    // Row and column counts come from the context and style map before the text area exists.
    this(context, objectAndStyle, new JTextArea(getRows(context, objectAndStyle),
        getColumns(context, objectAndStyle)));
    textComponent.setEditable(enabled);
    if (!enabled)
    {
      // clear the background color
      textComponent.setBackground(null);
    }
    // optional font size
    Object fontSize = context.getAttribute("CommentOptionItem.fontSize");
    // Only a Number is used; the current font keeps its family and style and takes the new point
    // size.
    if (fontSize instanceof Number)
      textComponent.setFont(textComponent.getFont().deriveFont(((Number)fontSize).floatValue()));
  }

  TextAreaEditor(Flags context, Map objectAndStyle, JTextArea component)
  {
    super(context, objectAndStyle, component);
    component.setLineWrap(true);
    component.setWrapStyleWord(true);
    this.scrollPane = new JScrollPane(component);
    // Called after the scroll pane exists, so the enabled state is applied with the wrapper in
    // place.
    setEnabled(context.isEnabled());
  }

  Color getBackgroundColor(boolean enabled)
  {
    Color color;

    if (enabled)
    {
      color = ColorDefaults.getStyleColor("TextArea.background");
    }
    else
    {
      color = ColorDefaults.getStyleColor("TextArea.inactiveBackground");
    }
    return color;
  }

  /**
   * Returns the {@link JScrollPane} wrapping the text area.
   */
  public JComponent getComponent()
  {
    return this.scrollPane;
  }

}
