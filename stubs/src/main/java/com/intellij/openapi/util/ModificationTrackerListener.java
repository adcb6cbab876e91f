// Stand-in for the host platform: hears a modification tracker change.
package com.intellij.openapi.util;

import java.util.EventListener;

public interface ModificationTrackerListener<T extends ModificationTracker> extends EventListener {
  void modificationCountChanged(T modificationTracker);
}
