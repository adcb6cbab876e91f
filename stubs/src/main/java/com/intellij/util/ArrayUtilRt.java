// Stand-in for the host platform.
package com.intellij.util;

import java.util.Collection;

public class ArrayUtilRt {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final int[] EMPTY_INT_ARRAY = new int[0];
  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

  public static String[] toStringArray(Collection<String> collection) {
    return collection == null || collection.isEmpty() ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }

  public static <T> int find(T[] src, T obj) {
    for (int i = 0; i < src.length; i++) if (java.util.Objects.equals(src[i], obj)) return i;
    return -1;
  }
}
