package app.table.editor;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

/**
 * An option: a named value of a type, with a description and a tool tip, attributes that tell
 * editors how to show it, and the enabled, editable and value-undefined states. Changes of value
 * and state are told to property listeners; vetoable listeners may refuse a new value.
 */
public abstract class Flags implements OptionNode, ObservableSource, VetoNotifier {
   /** The attribute that names the context an option belongs to. */
   public static final String CONTEXT_KEY = "OptionItem.context";
   public static final String LONG_DESCRIPTION_KEY = "OptionItem.longDescription";
   public static final String OPTION_GROUPS_KEY = "OptionItem.optionGroups";
   public static final String VALUE_PROPERTY = "value";
   public static final String ENABLED_PROPERTY = "enabled";
   /** The value editors show for an option whose value is undefined. */
   public static final Object UNDEFINED_VALUE = new Object() {
      public String toString() {
         return "";
      }
   };
   public static final Color DEFAULT_BACKGROUND = new Color(238, 238, 238);
   /** Switches the option classes read; off (0) by default. */
   public static int debugLevel;
   public static int mode;

   private final String name;
   private Class itemClass;
   private String description;
   private String tipText;
   private boolean enabled = true;
   private boolean editable = true;
   private boolean valueUndefined;
   private final ChangeSupport support = new ChangeSupport(this);
   private final List editors = new ArrayList();

   protected Flags(String name) {
      this(Object.class, name);
   }

   protected Flags(Class itemClass, String name) {
      this.itemClass = itemClass;
      this.name = name;
   }

   public String getName() {
      return name;
   }

   /** The name of the type of value, as editors show it. */
   public String getTypeName() {
      return itemClass == null ? "" : itemClass.getName();
   }

   public abstract Object getValue();

   public abstract void setValue(Object value);

   /** Puts the value back to its default; the default does nothing. */
   public void refresh() {
   }

   public Class getItemClass() {
      return itemClass;
   }

   public void setItemClass(Class type) {
      itemClass = type;
   }

   public String getDescription() {
      return description == null ? name : description;
   }

   public void setDescription(String d) {
      description = d;
   }

   public String getTipText() {
      return tipText;
   }

   public void setTipText(String t) {
      tipText = t;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean b) {
      if (enabled != b) {
         enabled = b;
         firePropertyChange(ENABLED_PROPERTY, Boolean.valueOf(!b), Boolean.valueOf(b));
      }
   }

   public boolean isEditable() {
      return editable;
   }

   public void setEditable(boolean b) {
      editable = b;
   }

   /** True if the option can be shown and edited at all. */
   public boolean isUsable() {
      return true;
   }

   public boolean isValueUndefined() {
      return valueUndefined;
   }

   public void setValueUndefined(boolean b) {
      if (valueUndefined != b) {
         valueUndefined = b;
         firePropertyChange("valueUndefined", Boolean.valueOf(!b), Boolean.valueOf(b));
      }
   }

   // --- attributes ------------------------------------------------------------------

   public Object getAttribute(String key) {
      return support.getOption(key);
   }

   public Object get(String key) {
      return getAttribute(key);
   }

   public void setAttribute(String key, Object value) {
      support.setOption(key, value);
   }

   public Object getOption(String key) {
      return support.getOption(key);
   }

   public void clearOption(String key) {
      support.clearOption(key);
   }

   public void setOption(String key, Object value) {
      support.setOption(key, value);
   }

   // --- listeners ---------------------------------------------------------------------

   public void addListener(PropertyChangeListener l) {
      support.addListener(l);
   }

   public void removeListener(PropertyChangeListener l) {
      support.removeListener(l);
   }

   public void addListener(String property, PropertyChangeListener l) {
      support.addListener(property, l);
   }

   public void removeListener(String property, PropertyChangeListener l) {
      support.removeListener(property, l);
   }

   public void addPropertyChangeListener(PropertyChangeListener l) {
      addListener(l);
   }

   public void removePropertyChangeListener(PropertyChangeListener l) {
      removeListener(l);
   }

   public void addVetoableChangeListener(VetoableChangeListener l) {
      support.addVetoableChangeListener(l);
   }

   public void removeVetoableChangeListener(VetoableChangeListener l) {
      support.removeVetoableChangeListener(l);
   }

   public void addVetoableChangeListener(String property, VetoableChangeListener l) {
      support.addVetoableChangeListener(property, l);
   }

   public void removeVetoableChangeListener(String property, VetoableChangeListener l) {
      support.removeVetoableChangeListener(property, l);
   }

   protected void firePropertyChange(String property, Object oldValue, Object newValue) {
      support.firePropertyChange(property, oldValue, newValue);
   }

   protected void fireVetoableChange(String property, Object oldValue, Object newValue) throws PropertyVetoException {
      support.fireVetoableChange(property, oldValue, newValue);
   }

   /** Tells the editors of this option that its value is now the given one. */
   protected void fireValueChanged(Object value) {
      Object[] es = editors.toArray();
      for (int i = 0; i < es.length; i++)
         if (es[i] instanceof ItemEditor)
            ((ItemEditor) es[i]).adoptValue();
   }

   /** An editor that shows this option and is told of its changes. */
   public void addEditorListener(SettingEditor editor) {
      if (!editors.contains(editor))
         editors.add(editor);
   }

   public void removeEditorListener(SettingEditor editor) {
      editors.remove(editor);
   }

   /** An editor component for this option, made by the default editor factory. */
   public JComponent createComponentWith(Translator translator, String context) {
      PropertyKeys factory = new PropertyKeys();
      factory.setContext(translator);
      SettingEditor editor = factory.createEditor(this);
      return editor instanceof ComponentHost ? ((ComponentHost) editor).getComponent() : null;
   }

   public String toString() {
      return name + "=" + getValue();
   }
}
