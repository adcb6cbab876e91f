// Stand-in for the data grid platform: the values a cell can be set to that are no data: SQL NULL, the column's default,
// or (in document stores) no field at all.
package com.intellij.database.run;

public enum ReservedCellValue {
  NULL,
  DEFAULT,
  UNSET
}
