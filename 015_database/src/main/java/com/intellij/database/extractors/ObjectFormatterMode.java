// Stand-in for the data grid platform: what a value is formatted for.
package com.intellij.database.extractors;

public enum ObjectFormatterMode {
  DISPLAY, DEFAULT, SQL_SCRIPT, JSON, JS_SCRIPT
}
