package io.graphml;

/**
 * A scope that hands out the instance registered under a type.
 */
public interface ValueScope {
  Object getByClass(Class type);
}
