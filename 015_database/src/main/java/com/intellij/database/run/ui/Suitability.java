// Stand-in for the data grid platform: how well a viewer factory suits a cell, from none to the most (a later constant wins).
package com.intellij.database.run.ui;

public enum Suitability {
  NONE,
  MIN_2,
  MAX
}
