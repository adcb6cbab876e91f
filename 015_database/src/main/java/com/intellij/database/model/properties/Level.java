package com.intellij.database.model.properties;

/** The levels of introspection detail: names only, definitions without sources, everything. */
public enum Level {
  L1(1), L2(2), L3(3);

  /** The level's number, 1 (names only) to 3 (everything). */
  public final byte level;

  Level(int level) {
    this.level = (byte)level;
  }
}
