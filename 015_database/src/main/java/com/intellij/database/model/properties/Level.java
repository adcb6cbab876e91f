package com.intellij.database.model.properties;

/** The levels of introspection detail: names only, definitions without sources, everything. */
public enum Level {
  L1, L2, L3
}
