// Stand-in for the host platform: a list whose elements may leave it when a disposable they were added with is disposed.
package com.intellij.util.containers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DisposableWrapperList<E> implements Iterable<E> {
  private final List<E> elements = new CopyOnWriteArrayList<>();

  public boolean add(E element) {
    return elements.add(element);
  }

  /** Adds the element until the parent is disposed; disposing the result removes it earlier. */
  public Disposable add(E element, Disposable parent) {
    elements.add(element);
    Disposable removal = () -> elements.remove(element);
    Disposer.register(parent, removal);
    return removal;
  }

  @Override
  public Iterator<E> iterator() {
    return elements.iterator();
  }
}
