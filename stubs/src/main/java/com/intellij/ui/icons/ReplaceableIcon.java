// Stand-in for the host platform: an icon that gives a copy of itself with its parts replaced.
package com.intellij.ui.icons;

import javax.swing.Icon;

public interface ReplaceableIcon extends Icon {
  Icon replaceBy(IconReplacer replacer);
}
