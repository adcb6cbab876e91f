// Stand-in for the host platform.
package com.intellij.util;

import java.lang.reflect.Array;
import java.util.Objects;

public final class ArrayUtil extends ArrayUtilRt {
  private ArrayUtil() {}

  @SafeVarargs
  public static <T> boolean contains(T o, T... array) {
    return indexOf(array, o) >= 0;
  }

  public static boolean contains(String s, String... strings) {
    for (String str : strings) if (Objects.equals(str, s)) return true;
    return false;
  }

  public static boolean contains(int value, int... array) {
    for (int i : array) if (i == value) return true;
    return false;
  }

  public static int indexOf(Object[] objects, Object object) {
    for (int i = 0; i < objects.length; i++) if (Objects.equals(objects[i], object)) return i;
    return -1;
  }

  public static int indexOf(int[] ints, int value) {
    for (int i = 0; i < ints.length; i++) if (ints[i] == value) return i;
    return -1;
  }

  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static <T> T getLastElement(T[] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }

  public static <T> T[] reverseArray(T[] array) {
    T[] copy = array.clone();
    for (int i = 0; i < copy.length; i++) copy[i] = array[array.length - 1 - i];
    return copy;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] mergeArrays(T[] a1, T[] a2) {
    T[] result = (T[])Array.newInstance(a1.getClass().getComponentType(), a1.length + a2.length);
    System.arraycopy(a1, 0, result, 0, a1.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] append(T[] src, T element) {
    T[] result = (T[])Array.newInstance(src.getClass().getComponentType(), src.length + 1);
    System.arraycopy(src, 0, result, 0, src.length);
    result[src.length] = element;
    return result;
  }

  public static int[] toIntArray(java.util.Collection<Integer> list) {
    int[] result = new int[list.size()];
    int i = 0;
    for (Integer v : list) result[i++] = v;
    return result;
  }
}
