// Stand-in for the host platform.
package com.intellij.util;

/** A function of two values. */
@FunctionalInterface
public interface PairFunction<Arg1, Arg2, ResultType> {
  ResultType fun(Arg1 t, Arg2 v);
}
