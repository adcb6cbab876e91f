package com.intellij.database.dataSource.url;

/** How wide an editor field is. */
public enum FieldSize {
  SMALL(1), MEDIUM(2), LARGE(4);

  private final int myScale;

  FieldSize(int scale) {
    myScale = scale;
  }

  /** How many small fields the field is as wide as. */
  public int getScale() {
    return myScale;
  }
}
