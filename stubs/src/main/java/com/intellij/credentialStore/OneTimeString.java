// Stand-in for the host platform.
package com.intellij.credentialStore;

import java.util.Arrays;

/** A secret, such as a password, held as characters. */
public final class OneTimeString implements CharSequence {
  private final char[] myChars;

  public OneTimeString(String value) {
    myChars = value.toCharArray();
  }

  public OneTimeString(char[] value) {
    myChars = value.clone();
  }

  @Override
  public int length() {
    return myChars.length;
  }

  @Override
  public char charAt(int index) {
    return myChars[index];
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return new String(myChars, start, end - start);
  }

  public String toString(boolean clear) {
    return new String(myChars);
  }

  public char[] toCharArray() {
    return myChars.clone();
  }

  public char[] toCharArray(boolean clear) {
    return toCharArray();
  }

  public OneTimeString clone(boolean clear, boolean withoutChecks) {
    return new OneTimeString(myChars);
  }

  public boolean isEmpty() {
    return myChars.length == 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OneTimeString s && Arrays.equals(myChars, s.myChars);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(myChars);
  }

  @Override
  public String toString() {
    return new String(myChars);
  }
}
