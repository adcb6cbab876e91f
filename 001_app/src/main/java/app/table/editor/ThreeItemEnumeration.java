/*
 * Enumerates the model's toggle, names and values columns in that order.
 */
package app.table.editor;

import java.util.Enumeration;

class ThreeItemEnumeration implements Enumeration {
  int index;
  private final EditorColumnModel model;

  ThreeItemEnumeration(EditorColumnModel model) {
    this.model = model;
    index = 0;
  }

  public boolean hasMoreElements() {
    return (index < 3);
  }

  public Object nextElement() {
    // Each call moves index forward. Once three columns are returned, hasMoreElements is false and
    // any further call returns null.
    switch (index) {
      case 0:
        index++;
        return model.toggleColumn;
      case 1:
        index++;
        return model.namesColumn;
      case 2:
        index++;
        return model.valuesColumn;
    }
    return null;
  }
}
