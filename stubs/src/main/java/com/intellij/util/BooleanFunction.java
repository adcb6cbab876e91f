// Stand-in for the host platform: a boolean function of one value.
package com.intellij.util;

@FunctionalInterface
public interface BooleanFunction<S> {
  boolean fun(S s);
}
