// Stand-in for the host platform: replaces icons (e.g. with their dark or scaled forms).
package com.intellij.ui.icons;

import javax.swing.Icon;

public interface IconReplacer {
  Icon replaceIcon(Icon icon);
}
