// Stand-in for the host platform.
package com.intellij.ui;

/** A splitter with a thin divider. */
public class OnePixelSplitter extends JBSplitter {
  public OnePixelSplitter(boolean vertical, float proportion) {
    super(vertical, proportion);
    setDividerSize(1);
  }

  /** The proportion is the host's first one (it keeps the user's under the key). */
  public OnePixelSplitter(boolean vertical, String proportionKey, float defaultProportion) {
    this(vertical, defaultProportion);
  }

  public OnePixelSplitter(boolean vertical) {
    this(vertical, 0.5f);
  }

  public OnePixelSplitter() {
    this(false);
  }
}
