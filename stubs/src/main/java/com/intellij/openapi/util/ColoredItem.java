// Stand-in for the host platform: an item shown with a background colour.
package com.intellij.openapi.util;

import java.awt.Color;

public interface ColoredItem {
  Color getColor();
}
