package app.table.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

class ColorTextFieldEditor extends AbstractItemEditor implements GraphListener
{
  /** When <code>true</code>, the editor's second component (its button) is removed. */
  static final String USE_ICON_AS_TRIGGER = "JTextFieldColorEditor.useIconAsTrigger";
  static final String BUTTON_FOCUSABLE = "JTextFieldColorEditor.buttonIsFocusable";

  static final String SHOW_ICON = "JTextFieldColorEditor.showIcon";

  private static final String LEFT_ALIGNED_POPUP =
    "JTextFieldColorEditor.leftAlignedPopup";

  private final Translator translator;
  private final ColorIcon colorIcon;

  ColorTextFieldEditor(ColorTests context, Translator translator,
      Map objectAndStyle, ConverterAdapter source)
  {
    super(context, objectAndStyle, source);

    ColorIcon icon = null;

    // With a null style map none of the options apply, but the action listener is still installed.
    if (objectAndStyle != null)
    {
      if (Boolean.FALSE.equals(objectAndStyle.get(BUTTON_FOCUSABLE)))
        x.getComponent().setFocusable(false);
      boolean b;
      if (objectAndStyle.containsKey(USE_ICON_AS_TRIGGER))
      {
        // b becomes false only when the option is explicitly TRUE; then the button is removed
        // here.
        b = !Boolean.TRUE.equals(objectAndStyle.get(USE_ICON_AS_TRIGGER));
        if (!b)
        {
          x.remove(1);
          // After the removal, a nonzero debug level leaves b false, so the context attribute
          // below can call remove(1) a second time.
          b = Flags.debugLevel == 0;
        }
      }
      else
      {
        b = false;
      }
      // Reached also when the style map lacks the key; then the context attribute alone decides
      // whether the button is removed.
      if (!b)
      {
        if (Boolean.TRUE.equals(context.getAttribute(USE_ICON_AS_TRIGGER)))
          x.remove(1);
      }

      b = Boolean.TRUE.equals(objectAndStyle.get(SHOW_ICON));
      if (b)
      {
        icon = new ColorIcon((Color)context.getValue());
        JLabel l = new JLabel(icon);
        l.setBorder(BorderFactory.createEmptyBorder(0,1, 0,3)); // top, left, bottom, right
        // With only the text field left, the icon label carries the left-aligned popup command, so
        // it acts as the popup trigger.
        if (x.getComponentCount() == 1)
          l.putClientProperty("JTextFieldJButtonEditor.actionCommand", LEFT_ALIGNED_POPUP);
        x.add(l, BorderLayout.WEST);
      }
    }

    // Installed after the components are settled, so it applies to whatever remains in x.
    x.setActionListener(this.createActionListener());

    this.translator = translator;
    // Stays null unless SHOW_ICON was TRUE; setValue checks for that.
    this.colorIcon = icon;
  }

  @Override protected void commitEdit()
  {
    super.commitEdit();

    // Records the committed color in ColorPopupMenu after the superclass commit has run.
    ColorPopupMenu.setCurrentColor((Color)getValue());
  }

  protected ActionListener createActionListener()
  {
    ColorTests type = (ColorTests)context;
    ActionListener l;

    // Read-only, nullable or editable contexts get ColorActionListener; all others get
    // ButtonActionListener.
    if (type.isReadOnly() || type.isNullable() || type.isEditable())
    {
      l = new ColorActionListener(this);
    }
    else
    {
      l = new ButtonActionListener(this);
    }
    return l;
  }

  void showPopup(boolean left)
  {
    showPopupMenu(this.component, left);
  }

  void showPopupMenu(JComponent anchor, boolean menuOpens2Left)
  {
    ColorPopupMenu contextMenu = this.createPopup(anchor);
    JPopupMenu menu = contextMenu.getMenu();
    // Opening to the left puts the menu at x 0; otherwise its right edge is lined up with the
    // editor's right edge, e.g. width 120 and menu 200 give x -80.
    menu.show(anchor,
        menuOpens2Left ? 0 : getComponent().getWidth() - menu.getPreferredSize().width,
        anchor.getHeight());
  }

  ColorPopupMenu createPopup(JComponent anchor)
  {
    final ColorPopupMenu contextMenu =
      new ColorPopupMenu((ColorTests)context, anchor, translator);

    contextMenu.setListener(this);
    contextMenu.setColor((Color)getValue());

    return contextMenu;
  }

  void openColorDialog()
  {
    this.chooseColor(this.component);
  }

  void chooseColor(JComponent anchor)
  {
    Color color0 = (Color)getValue();
    Color result = ColorDialogs.showDialog(
        anchor, "", color0, this.context);

    // A cancelled dialog returns null and leaves the value as it is.
    if (result != null)
      this.setValue(result);
  }

  public void setValue(Object value)
  {
    // Keeps the shown icon in step with the value; non-Color values only reach the superclass.
    if (this.colorIcon != null && value instanceof Color)
      this.colorIcon.setColor((Color)value);
    super.setValue(value);
  }

  public void setValueAndHide(JPopupMenu popup, Object value)
  {
    setValue(value);
    popup.setVisible(false);
  }

  public void dispose()
  {
    // nothing to do here
  }

  /** Returns the background <code>Color</code> representing the specified state
      of a text component. */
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

  /** Creates a <code>ColorTextFieldEditor</code> object. This is a factory method used to
      create instances containing a custom converter. */
  static ColorTextFieldEditor create(ColorTests context, Translator translator)
  {
    ColorFormat converter = createConverter(context);
    Map objectAndStyle = new HashMap();

    // The converter is passed both through the style map and as the source adapter.
    objectAndStyle.put("StringBasedOptionItem.converter", converter);

    return new ColorTextFieldEditor(context, translator, objectAndStyle, new ConverterAdapter(converter, true));
  }

  /** Returns a <code>ColorFormat</code> instance for the specified context. */
  static ColorFormat createConverter(ColorTests context)
  {
    return ColorFormat.of(context);
  }

  /** Returns the <code>Class</code> object associated with the class or interface
      with the given string name. This method delegates directly to
      <code>Class.forName(String)</code>, but throws <code>NoClassDefFoundError</code>
      if the specified class was not found, rather than
      <code>ClassNotFoundException</code>. */
  static Class loadClass(String name)
  {
    try
    {
      // Missing classes surface as an Error, so callers do not have to handle a checked exception.
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  static Class lastLoadedClass;
}
