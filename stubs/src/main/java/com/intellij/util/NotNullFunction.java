// Stand-in for the host platform.
package com.intellij.util;

/** A function whose result is never null. */
@FunctionalInterface
public interface NotNullFunction<Param, Result> extends Function<Param, Result> {
}
