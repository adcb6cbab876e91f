// Stand-in for the host platform.
package com.intellij.util;

import java.util.ArrayList;

/** A list, usually of one element. */
public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }

  public SmartList(E element) {
    super(1);
    add(element);
  }

  public SmartList(java.util.Collection<? extends E> elements) {
    super(elements);
  }
}
