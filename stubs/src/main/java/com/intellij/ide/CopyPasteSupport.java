// Stand-in for the host platform: the copy, cut and paste providers of a component.
package com.intellij.ide;

public interface CopyPasteSupport {
  CopyProvider getCopyProvider();

  CutProvider getCutProvider();

  PasteProvider getPasteProvider();
}
