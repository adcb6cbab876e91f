package app.table.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

class ColorTextFieldEditor extends AbstractItemEditor implements PopupOwner
{
  /** When <code>true</code>, the editor has no button: its colour icon opens the popup. */
  static final String USE_ICON_AS_TRIGGER = "JTextFieldColorEditor.useIconAsTrigger";
  static final String BUTTON_FOCUSABLE = "JTextFieldColorEditor.buttonIsFocusable";

  static final String ALLOW_TEXT_INPUT = "ColorOptionItem.ATTRIBUTE_ALLOW_TEXT_INPUT";

  static final String SHOW_ICON = "JTextFieldColorEditor.showIcon";

  private static final String LEFT_ALIGNED_POPUP =
    "JTextFieldColorEditor.leftAlignedPopup";

  private final Translator translator;
  private final ColorIcon colorIcon;
  private final JButton button;

  ColorTextFieldEditor(ColorTests context, Translator translator,
      Map objectAndStyle, ColorField field)
  {
    super(context, objectAndStyle, field);
    this.translator = translator;

    ActionListener listener = this.createActionListener();
    button = new JButton("...");
    button.setMargin(new Insets(0, 2, 0, 2));
    button.addActionListener(listener);

    ColorIcon icon = null;
    // The style map decides first; without the key, the option's attribute decides.
    boolean iconIsTrigger;
    if (objectAndStyle != null && objectAndStyle.containsKey(USE_ICON_AS_TRIGGER))
      iconIsTrigger = Boolean.TRUE.equals(objectAndStyle.get(USE_ICON_AS_TRIGGER));
    else
      iconIsTrigger = Boolean.TRUE.equals(context.getAttribute(USE_ICON_AS_TRIGGER));
    if (!iconIsTrigger)
      view.add(button, BorderLayout.EAST);
    if (objectAndStyle != null)
    {
      if (Boolean.FALSE.equals(objectAndStyle.get(BUTTON_FOCUSABLE)))
        button.setFocusable(false);
      if (Boolean.TRUE.equals(objectAndStyle.get(SHOW_ICON)))
      {
        icon = new ColorIcon((Color)context.getValue());
        JLabel l = new JLabel(icon);
        l.setBorder(BorderFactory.createEmptyBorder(0,1, 0,3)); // top, left, bottom, right
        // Without a button the icon label is the popup trigger and opens the popup to the left.
        if (iconIsTrigger)
        {
          l.putClientProperty(ACTION_COMMAND_KEY, LEFT_ALIGNED_POPUP);
          l.addMouseListener(new ActionFiringMouseAdapter(listener));
        }
        view.add(l, BorderLayout.WEST);
      }
    }
    // Stays null unless SHOW_ICON was TRUE; setValue checks for that.
    this.colorIcon = icon;
  }

  @Override protected void commitText()
  {
    super.commitText();

    // The committed colour joins the recent colours of the popups.
    ColorPopupMenu.addRecentColor((Color)getValue());
  }

  /**
   * Options that cannot take text of their own (read-only or nullable ones) open the colour
   * dialog; the others open the colour popup.
   */
  protected ActionListener createActionListener()
  {
    final ColorTests type = (ColorTests)context;
    if (type.isReadOnly())
    {
      return new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          openColorDialog();
        }
      };
    }
    return new PopupAlignListener(this);
  }

  void showPopup(boolean left)
  {
    showPopupMenu(getComponent(), left);
  }

  void showPopupMenu(JComponent anchor, boolean menuOpens2Left)
  {
    ColorPopupMenu contextMenu = this.createPopup(anchor);
    JPopupMenu menu = contextMenu.getPopupMenu();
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

    contextMenu.addListener(this);
    contextMenu.setColor((Color)getValue());

    return contextMenu;
  }

  void openColorDialog()
  {
    this.chooseColor(getComponent());
  }

  void chooseColor(JComponent anchor)
  {
    Color color0 = (Color)getValue();
    Color result = ColorChooserDialog.showDialog(
        anchor, ColorUtil.dialogTitle(context, translator), color0, this.context);

    // A cancelled dialog returns null and leaves the value as it is.
    if (result != null)
      this.setValue(result);
  }

  /** A colour picked in the popup becomes the value. */
  public void showPopup(JPopupMenu popup, Object value)
  {
    setValueAndHide(popup, value);
  }

  public void cancelSelection()
  {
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
      color = ColorDefaults.getStyleColor("TextField.background");
    }
    else
    {
      color = ColorDefaults.getStyleColor("TextField.inactiveBackground");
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

    return new ColorTextFieldEditor(context, translator, objectAndStyle, new ColorField(converter, false));
  }

  /** Whether a colour option is edited as text: a value in the options map overrides the
      option's attribute, and only Boolean.TRUE enables text input. */
  static boolean allowsTextInput(Flags item, Map options)
  {
    Object allowTextInput = options != null ? options.get(ALLOW_TEXT_INPUT) : null;
    return Boolean.TRUE.equals(allowTextInput != null ? allowTextInput : item.getAttribute(ALLOW_TEXT_INPUT));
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
