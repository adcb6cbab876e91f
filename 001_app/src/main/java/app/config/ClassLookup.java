package app.config;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts values to text and back by their class: strings, numbers, booleans, characters,
 * colours (#RRGGBB, alpha appended when not opaque) and fonts have converters; other classes are turned into text with
 * toString and back with a static valueOf(String) or a String constructor.
 */
public final class ClassLookup {
   private static final ClassLookup instance = new ClassLookup();
   private final Map converters = new HashMap();
   private final ValueConverter defaultConverter = new ValueConverter() {
      public String toText(Object value, Class type) {
         return instance.getConverter(value, type);
      }

      public Object parseValue(String text, Class type) {
         return instance.deserialize(text, type);
      }
   };

   private ClassLookup() {
      ValueConverter plain = new ValueConverter() {
         public String toText(Object value, Class type) {
            return String.valueOf(value);
         }

         public Object parseValue(String text, Class type) {
            return fromString(text, type);
         }
      };
      Class[] types = { String.class, Integer.class, Long.class, Short.class, Byte.class, Double.class,
            Float.class, Boolean.class, Character.class };
      for (int i = 0; i < types.length; i++)
         converters.put(types[i], plain);
      converters.put(Color.class, new ColorConverter());
      converters.put(Font.class, new ValueConverter() {
         public String toText(Object value, Class type) {
            Font f = (Font) value;
            return f.getName() + "-" + style(f.getStyle()) + "-" + f.getSize();
         }

         public Object parseValue(String text, Class type) {
            return Font.decode(text);
         }
      });
   }

   /** The colour class, looked up once by ColorConverter. */
   static Class colorClass;

   /** The class of that name; a missing class is an error. */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   private static String style(int s) {
      return s == Font.BOLD ? "BOLD" : s == Font.ITALIC ? "ITALIC" : s == (Font.BOLD | Font.ITALIC) ? "BOLDITALIC" : "PLAIN";
   }

   public static ClassLookup get() {
      return instance;
   }

   public static ClassLookup getInstance() {
      return instance;
   }

   /** The converter that chooses by the value's class. */
   public static ValueConverter defaultConverter() {
      return instance.defaultConverter;
   }

   public static ValueConverter getDefaultConverter() {
      return instance.defaultConverter;
   }

   public static ValueConverter getValueConverter() {
      return instance.defaultConverter;
   }

   public static ValueConverter createFormatter() {
      return instance.defaultConverter;
   }

   public void register(Class type, ValueConverter c) {
      converters.put(type, c);
   }

   /** The converter registered for the class or one of its superclasses, or null. */
   public ValueConverter findConverter(Class type) {
      for (Class c = type; c != null; c = c.getSuperclass()) {
         ValueConverter v = (ValueConverter) converters.get(c);
         if (v != null)
            return v;
      }
      return null;
   }

   /** The value as text. */
   public String getConverter(Object value, Class type) {
      if (value == null)
         return null;
      ValueConverter c = findConverter(type);
      return c != null ? c.toText(value, type) : value.toString();
   }

   /** The value of the class the text stands for. */
   public Object deserialize(String text, Class type) {
      if (text == null)
         return null;
      ValueConverter c = findConverter(type);
      return c != null ? c.parseValue(text, type) : fromString(text, type);
   }

   static Object fromString(String text, Class type) {
      if (type == String.class || type == Object.class)
         return text;
      if (type == Character.class || type == char.class)
         return Character.valueOf(text.length() > 0 ? text.charAt(0) : ' ');
      if (type == Boolean.class || type == boolean.class)
         return Boolean.valueOf(text.trim());
      if (type == Integer.class || type == int.class)
         return Integer.valueOf(text.trim());
      if (type == Double.class || type == double.class)
         return Double.valueOf(text.trim());
      try {
         Method m = type.getMethod("valueOf", new Class[] { String.class });
         return m.invoke(null, new Object[] { text.trim() });
      } catch (ReflectiveOperationException e) {
         try {
            Constructor k = type.getConstructor(new Class[] { String.class });
            return k.newInstance(new Object[] { text });
         } catch (ReflectiveOperationException e2) {
            throw new IllegalArgumentException("Cannot turn text into " + type.getName() + ": " + text);
         }
      }
   }
}
