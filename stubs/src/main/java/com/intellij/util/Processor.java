// Stand-in for the host platform.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  /** False stops the processing. */
  boolean process(T t);
}
