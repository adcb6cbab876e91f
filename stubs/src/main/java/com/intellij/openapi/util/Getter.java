// Stand-in for the host platform.
package com.intellij.openapi.util;

/** Gives a value. */
@FunctionalInterface
public interface Getter<T> extends java.util.function.Supplier<T> {
}
