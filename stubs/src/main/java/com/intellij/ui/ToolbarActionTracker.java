// Stand-in for the host platform: the got-it tooltips of toolbar actions (client property key).
package com.intellij.ui;

import com.intellij.openapi.util.Key;

public final class ToolbarActionTracker {
  public static final Companion Companion = new Companion();

  public static final class Companion {
    private static final Key<Object> PRESENTATION_GOT_IT_KEY = Key.create("PRESENTATION_GOT_IT_KEY");

    public Key<Object> getPRESENTATION_GOT_IT_KEY() {
      return PRESENTATION_GOT_IT_KEY;
    }
  }

  private ToolbarActionTracker() {}
}
