package app.table.editor;

import java.beans.PropertyVetoException;

import javax.swing.JComponent;

import app.config.ValueConverter;
import app.config.ClassLookup;

/**
 * Headless option entry that holds a value and flags and has no component of its own.
 */
class BeanPropertyItem extends ItemEditor implements OptionNode, OptionEntry
{
  private Object value;

  /** <code>true</code> if this item's value is editable, otherwise <code>false</code>. */
  private boolean enabled2;

  /** <code>true</code> if this item's value is undefined, otherwise <code>false</code>. */
  private boolean visible;

  /** Converts string values to this item's value class. */
  private final ValueConverter converter = ClassLookup.getDefaultConverter();

  BeanPropertyItem(Flags context)
  {
    super(context);

    // An undefined value leaves value null, and the visible flag then records that it is
    // undefined.
    if (!context.isValueUndefined()) // ignore if value is undefined
      this.value = context.getValue();
    this.enabled2 = context.isEnabled();
    this.visible = context.isValueUndefined();
  }

  public Object getOption(String key)
  {
    return this.context.getAttribute(key);
  }

  public void clearOption(String key)
  {
    this.context.clearOption(key);
  }

  public void setOption(String key, Object attr)
  {
    this.context.setAttribute(key, attr);
  }

  public Object getValue()
  {
    return this.value;
  }

  public void setValue(Object value)
  {
    // A String not assignable to the item class is converted; if conversion fails the call is
    // silently ignored.
    if (value instanceof String && !this.isCompatible(value.getClass()))
    {
      try
      {
        value = this.converter.convertFromString((String)value, this.context.getItemClass());
      }
      catch (Exception ex)
      {
        return; // no conversion possible -> ignore this value
      }
    }
    else if (value != null && !isCompatible(value.getClass()))
    {
      throw new IllegalArgumentException("argument type mismatch");
    }

    final Object oldValue = this.value;

    // The veto, the store and the notification happen only when the value changes.
    if (ColorUtil.differ(oldValue, value))
    {
      try
      {
        fireVetoableChange(VALUE, oldValue, value);
      }
      catch (PropertyVetoException ex)
      {
        // A veto leaves the value unchanged, but the visible flag is still cleared below.
        return; // vetoed
      }
      this.value = value;
      fireValueChanged(oldValue, this.value);
    }
    // Any call that is not ignored by failed conversion or a veto clears the undefined flag.
    this.setVisible(false);
  }

  /**
   * Not supported by this item.
   *
   * @throws UnsupportedOperationException always.
   */
  public JComponent getComponent()
  {
    throw new UnsupportedOperationException();
  }

  public String getLabel()
  {
    return this.context.getDescription();
  }

  public Object getProperty(String key)
  {
    return this.context.getAttribute(key);
  }

  /**
   * Returns {@code true} if this item's value can be changed, otherwise {@code false}.
   *
   * @return whether the value of this item can be changed by the user.
   * @see #isEnabled()
   */
  public boolean isEditable()
  {
    return isEnabled();
  }

  /**
   * Returns {@code true} if this item's value is enabled, otherwise {@code false}.
   *
   * @return whether this item is enabled.
   */
  public boolean isEnabled()
  {
    return this.enabled2;
  }

  public void setEnabled(boolean enabled)
  {
    boolean oldValue = this.enabled2;
    if (oldValue != enabled)
    {
      this.enabled2 = enabled;
      fireEnabledChanged(oldValue, enabled);
    }
  }

  /**
   * Returns the visible flag of this item.
   *
   * @return the visible flag.
   */
  public boolean isVisible()
  {
    return this.visible;
  }

  /**
   * Sets the visible flag of this item to the specified value. Listeners are
   * notified only if the value changes.
   *
   * @param value the new visible flag.
   */
  public void setVisible(boolean value)
  {
    boolean oldValue = this.visible;
    if (oldValue != value)
    {
      this.visible = value;
      fireValueUndefinedChanged(oldValue, value);
    }
  }

  /**
   * Returns {@code true} if this item is selectable by the user, otherwise {@code false}
   *
   * @return {@code true} by default.
   */
  public boolean isSelectable()
  {
    return true;
  }

  public boolean isSelectedState()
  {
    return isVisible();
  }

  public void setSelectedState(boolean undefined)
  {
    setVisible(undefined);
  }

  /** An option's row always has an editor. */
  public boolean isRequired()
  {
    return true;
  }

  public boolean isGroup()
  {
    return false;
  }

  public boolean isReadOnly()
  {
    return false;
  }

  boolean isCompatible(Class valueClass)
  {
    Class<?> itemType = this.context.getItemClass();

    // A null item class accepts any value class.
    if (itemType == null)
      return true; // any class allowed

    // convert primitive types to object types
    if (itemType.isPrimitive())
    {
      if (boolean.class.equals(itemType))
      {
        // Lazily cached; concurrent first calls may each load the class, which yields the same
        // Class object.
        itemType = booleanClass == null
          ? booleanClass = loadClass("java.lang.Boolean")
          : booleanClass;
      }
      else if (int.class.equals(itemType))
      {
        itemType = integerClass == null
          ? integerClass = loadClass("java.lang.Integer")
          : integerClass;
      }
      else if (double.class.equals(itemType))
      {
        itemType = doubleClass == null
          ? doubleClass = loadClass("java.lang.Double")
          : doubleClass;
      }
      else if (byte.class.equals(itemType))
      {
        itemType = byteClass == null
          ? byteClass = loadClass("java.lang.Byte")
          : byteClass;
      }
      else if (short.class.equals(itemType))
      {
        itemType = shortClass == null
          ? shortClass = loadClass("java.lang.Short")
          : shortClass;
      }
      else if (long.class.equals(itemType))
      {
        itemType = longClass == null
          ? longClass = loadClass("java.lang.Long")
          : longClass;
      }
      else if (float.class.equals(itemType))
      {
        itemType = floatClass == null
          ? floatClass = loadClass("java.lang.Float")
          : floatClass;
      }
    }

    return itemType.isAssignableFrom(valueClass);
  }

  static BeanPropertyItem create(Flags context)
  {
    BeanPropertyItem optionEntry;

    // ObservedItem contexts get the ObservedEditor subclass; all others get a plain item.
    if (context instanceof ChoiceParameter)
    {
      optionEntry = new ObservedEditor((ChoiceParameter)context);
    }
    else
    {
      optionEntry = new BeanPropertyItem(context);
    }

    return optionEntry;
  }

  /** Returns the <code>Class</code> object associated with the class or interface
      with the given string name. This method delegates directly to
      <code>Class.forName(String)</code>, but throws <code>NoClassDefFoundError</code>
      if the specified class was not found, rather than
      <code>ClassNotFoundException</code>.
  */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /** <code>java.lang.Boolean</code> <code>Class</code> object used for quick lookup. */
  static Class booleanClass;

  /** <code>java.lang.Integer</code> <code>Class</code> object used for quick lookup. */
  static Class integerClass;

  /** <code>java.lang.Double</code> <code>Class</code> object used for quick lookup. */
  static Class doubleClass;

  /** <code>java.lang.Byte</code> <code>Class</code> object used for quick lookup. */
  static Class byteClass;

  /** <code>java.lang.Short</code> <code>Class</code> object used for quick lookup. */
  static Class shortClass;

  /** <code>java.lang.Long</code> <code>Class</code> object used for quick lookup. */
  static Class longClass;

  /** <code>java.lang.Float</code> <code>Class</code> object used for quick lookup. */
  static Class floatClass;
}
