// Stand-in for the host platform: the tree UI's client properties.
package com.intellij.ui.tree.ui;

import javax.swing.plaf.basic.BasicTreeUI;

public class DefaultTreeUI extends BasicTreeUI {
  public static final String AUTO_EXPAND_ALLOWED = "JTree.autoExpandAllowed";
}
