package app.table.editor;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The options of an algorithm or a writer: named options in named sections, each with a typed
 * value. Options are added to the section in use; values are read and written by option name.
 */
public class AppContext {
   /** The translator used where an option dialog has no bundle of its own: keys stand for themselves. */
   private static final BundleChain global = new BundleChain();

   private final String name;
   private final List sections = new ArrayList();
   private final Map items = new LinkedHashMap();
   private final List editors = new ArrayList();
   private final List rootListeners = new ArrayList();
   private OptionSection current;
   private BundleChain bundle;
   /** The width option dialogs keep at least. */
   public int minimumWidth = 250;

   public AppContext(String name) {
      this.name = name;
   }

   public static Translator current() {
      return global;
   }

   public static Translator getInstance() {
      return global;
   }

   public static Translator getTranslator() {
      return global;
   }

   public String getName() {
      return name;
   }

   // --- resources -------------------------------------------------------------------

   public BundleChain getBundle() {
      return bundle;
   }

   public void setBundleChain(BundleChain chain) {
      bundle = chain;
   }

   /** The translation of the key in this context's bundle, or the key itself. */
   public String translate(String key) {
      return bundle == null ? key : bundle.translate(key);
   }

   // --- sections ----------------------------------------------------------------------

   /** Makes the named section the one options are added to, creating it if needed. */
   public OptionSection useSection(String sectionName) {
      for (int i = 0; i < sections.size(); i++) {
         OptionSection s = (OptionSection) sections.get(i);
         if (s.getName().equals(sectionName)) {
            current = s;
            return s;
         }
      }
      current = new OptionSection(sectionName);
      current.setOption(OptionSection.CONTEXT_KEY, name);
      sections.add(current);
      return current;
   }

   public OptionSection addSection(String sectionName) {
      return useSection(sectionName);
   }

   public OptionSection addGroup(String sectionName) {
      return useSection(sectionName);
   }

   public OptionSection getSection(int i) {
      return (OptionSection) sections.get(i);
   }

   public int getSectionCount() {
      return sections.size();
   }

   public int size() {
      return sections.size();
   }

   private Flags add(Flags item) {
      if (current == null)
         useSection("");
      Flags old = (Flags) items.get(item.getName());
      if (old != null)
         for (int i = 0; i < sections.size(); i++)
            ((OptionSection) sections.get(i)).remove(old);
      current.add(item);
      items.put(item.getName(), item);
      item.setAttribute(Flags.CONTEXT_KEY, name);
      return item;
   }

   /** Adds an option made elsewhere to the section in use. */
   public Flags addItem(Flags item) {
      return add(item);
   }

   // --- adding options -----------------------------------------------------------------

   public Flags addBool(String key, boolean value) {
      return add(new BooleanOptionItem(key, value));
   }

   public Flags addBoolean(String key, boolean value) {
      return addBool(key, value);
   }

   public Flags addFlag(String key, boolean value) {
      return addBool(key, value);
   }

   public Flags addInt(String key, int value) {
      return add(new IntOptionItem(key, value));
   }

   public Flags addInt(String key, int value, int min, int max) {
      return add(new IntOptionItem(key, value, min, max));
   }

   public Flags addIntRange(String key, int value, int min, int max) {
      return addInt(key, value, min, max);
   }

   public Flags addDouble(String key, double value) {
      return add(new DoubleItem(key, value));
   }

   public Flags addDouble(String key, double value, double min, double max) {
      return add(new DoubleItem(key, value, min, max));
   }

   public Flags addDoubleRange(String key, double value, double min, double max) {
      return addDouble(key, value, min, max);
   }

   public ChoiceParameter addChoice(String key, Object[] choices, int index) {
      return (ChoiceParameter) add(new ChoiceParameter(key, choices, index));
   }

   public ChoiceParameter addEnum(String key, Object[] choices, int index) {
      return addChoice(key, choices, index);
   }

   public Flags addText(String key, String value) {
      return add(new StringOptionItem(key, value));
   }

   public Flags addString(String key, String value) {
      return addText(key, value);
   }

   // --- setting options (added if not there) -----------------------------------------

   private Flags set(String key, Object value, Flags fresh) {
      Flags item = (Flags) items.get(key);
      if (item == null)
         return add(fresh);
      item.setValue(value);
      return item;
   }

   public Flags setBoolean(String key, boolean value) {
      return set(key, Boolean.valueOf(value), new BooleanOptionItem(key, value));
   }

   public Flags setInt(String key, int value) {
      return set(key, Integer.valueOf(value), new IntOptionItem(key, value));
   }

   public Flags setIntRange(String key, int value, int min, int max) {
      return set(key, Integer.valueOf(value), new IntOptionItem(key, value, min, max));
   }

   public Flags setDouble(String key, double value) {
      return set(key, Double.valueOf(value), new DoubleItem(key, value));
   }

   public Flags setChoice(String key, Object[] choices, int index) {
      return set(key, choices[index], new ChoiceParameter(key, choices, index));
   }

   public Flags setString(String key, String value) {
      return set(key, value, new StringOptionItem(key, value));
   }

   /** Sets the value of an existing option. */
   public void set(String key, Object value) {
      flagsFor(key).setValue(value);
   }

   // --- reading options ------------------------------------------------------------------

   /** The option of the given name; unknown names throw. */
   public Flags flagsFor(String key) {
      Flags item = (Flags) items.get(key);
      if (item == null)
         throw new IllegalArgumentException("No option " + key + " in " + name);
      return item;
   }

   public Flags getItem(String key) {
      return flagsFor(key);
   }

   public boolean contains(String key) {
      return items.containsKey(key);
   }

   /** The editors made for these options, in the order they were made. */
   public List rootItems() {
      return new ArrayList(editors);
   }

   /** All options in the order they were added. */
   public List getItems() {
      return new ArrayList(items.values());
   }

   /** Told of each editor made for these options from now on. */
   void addRootListener(BindingRootListener listener) {
      rootListeners.add(listener);
   }

   public Object get(String key) {
      return flagsFor(key).getValue();
   }

   public Object getValue(String key) {
      return get(key);
   }

   public Object getOption(String key) {
      return get(key);
   }

   public Object getAttribute(String key) {
      return get(key);
   }

   public boolean getBool(String key) {
      return ((Boolean) get(key)).booleanValue();
   }

   public boolean getBoolean(String key) {
      return getBool(key);
   }

   public boolean getFlag(String key) {
      return getBool(key);
   }

   public int getInt(String key) {
      return ((Number) get(key)).intValue();
   }

   public double getDouble(String key) {
      return ((Number) get(key)).doubleValue();
   }

   public String getString(String key) {
      Object v = get(key);
      return v == null ? null : v.toString();
   }

   /** The index of the chosen item of a choice option. */
   public int getChoice(String key) {
      return ((ChoiceParameter) flagsFor(key)).getIndex();
   }

   public String getChoiceName(String key) {
      return getString(key);
   }

   // --- editing ------------------------------------------------------------------------

   public void addEditor(ComponentHost editor) {
      editors.add(editor);
      for (int i = 0; i < rootListeners.size(); i++)
         ((BindingRootListener) rootListeners.get(i)).rootAdded(editor);
   }

   /**
    * Shows the options in a dialog over the frame; true if they are confirmed. Without a screen
    * the options are taken as they are.
    */
   public boolean confirm(JFrame frame) {
      if (GraphicsEnvironment.isHeadless())
         return true;
      JComponent editor = new PropertyKeys().createComponentEditor(this).getComponent();
      javax.swing.JPanel panel = new javax.swing.JPanel(new BorderLayout());
      panel.add(editor, BorderLayout.CENTER);
      int answer = JOptionPane.showConfirmDialog(frame, panel, translate(name), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);
      return answer == JOptionPane.OK_OPTION;
   }

   public String toString() {
      return name + items.values();
   }
}
