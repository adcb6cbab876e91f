package app.table.editor;

import java.awt.Color;

/**
 * Compares option values and reads colours from them.
 */
final class ColorUtil {
   private ColorUtil() {
   }

   /** True if the two values differ; null equals only null. */
   static boolean differ(Object a, Object b) {
      return a == null ? b != null : !a.equals(b);
   }

   static boolean differs(Object a, Object b) {
      return differ(a, b);
   }

   static boolean areEqual(Object a, Object b) {
      return !differ(a, b);
   }

   static Boolean wrap(boolean b) {
      return Boolean.valueOf(b);
   }

   static Boolean fromBoolean(boolean b) {
      return Boolean.valueOf(b);
   }

   /** True for Boolean.TRUE and for the text "true" (any case); false otherwise. */
   static boolean toBoolean(Object value) {
      if (value instanceof Boolean)
         return ((Boolean) value).booleanValue();
      return value != null && "true".equalsIgnoreCase(value.toString().trim());
   }

   static boolean toBoolean(String value) {
      return toBoolean((Object) value);
   }

   /** The colour the value stands for: a Color, or a text such as #RRGGBB; null otherwise. */
   static Color toColor(Object value) {
      if (value instanceof Color)
         return (Color) value;
      if (value instanceof String) {
         try {
            return (Color) app.config.ClassLookup.get().deserialize((String) value, Color.class);
         } catch (RuntimeException e) {
            return null;
         }
      }
      return null;
   }

   static Boolean box(boolean b) {
      return Boolean.valueOf(b);
   }

   static boolean equal(Object a, Object b) {
      return !differ(a, b);
   }

   static boolean isDifferent(Object a, Object b) {
      return differ(a, b);
   }

   static boolean isTrue(Object value) {
      return toBoolean(value);
   }

   /** The key under which the label of the option is translated: context.name, or the name alone. */
   static String localizationKey(Flags item) {
      Object context = item.getAttribute(Flags.CONTEXT_KEY);
      return context == null ? item.getName() : context + "." + item.getName();
   }

   /** The title of the tab of a section: its translated name, the name itself if there is no translation. */
   static String tabTitle(OptionSection section, Translator translator) {
      String name = section.getName();
      if (translator == null)
         return name;
      Object context = section.getOption(OptionSection.CONTEXT_KEY);
      String title = translator.translate(context == null ? name : context + "." + name);
      return title == null ? name : title;
   }

   /** The title of the colour dialog of the option. */
   static String dialogTitle(Flags option, Translator translator) {
      String key = "COLOR_OPTION_ITEM.MORE_COLORS";
      String title = translator == null ? null : translator.translate(key);
      if (title == null || key.equals(title))
         title = AppContext.getInstance().translate(key);
      return title;
   }
}
