// Stand-in for the host platform: copies the state of beans.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() {}

  /** Copies the non-static, non-transient fields of one bean into another of the same class. */
  public static <T> void copyBean(T from, T to) {
    for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        int m = f.getModifiers();
        if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m)) continue;
        try {
          f.setAccessible(true);
          f.set(to, f.get(from));
        }
        catch (IllegalAccessException | RuntimeException ignored) {
        }
      }
    }
  }

  public static <T> T createCopy(T from) {
    try {
      @SuppressWarnings("unchecked") T copy = (T)from.getClass().getDeclaredConstructor().newInstance();
      copyBean(from, copy);
      return copy;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
