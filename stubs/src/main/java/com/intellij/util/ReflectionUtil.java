// Stand-in for the host platform: reflection helpers.
package com.intellij.util;

import java.lang.reflect.Method;

public final class ReflectionUtil {
  private ReflectionUtil() {}

  /** The public or declared method of the class or its supertypes, made accessible, or null. */
  public static Method getMethod(Class<?> aClass, String name, Class<?>... parameters) {
    for (Class<?> c = aClass; c != null; c = c.getSuperclass()) {
      try {
        Method m = c.getDeclaredMethod(name, parameters);
        m.setAccessible(true);
        return m;
      }
      catch (NoSuchMethodException | RuntimeException ignored) {
      }
    }
    try {
      return aClass.getMethod(name, parameters);
    }
    catch (NoSuchMethodException e) {
      return null;
    }
  }

  public static <T> T newInstance(Class<T> aClass) {
    try {
      java.lang.reflect.Constructor<T> c = aClass.getDeclaredConstructor();
      c.setAccessible(true);
      return c.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
