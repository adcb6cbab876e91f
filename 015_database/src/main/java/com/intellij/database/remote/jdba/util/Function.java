package com.intellij.database.remote.jdba.util;

/** A function of one value. */
@FunctionalInterface
public interface Function<T, U> {
  U apply(T t);
}
