// Stand-in for the host platform: handles a drop.
package com.intellij.ide.dnd;

public interface DnDDropHandler {
  void drop(DnDEvent event);
}
