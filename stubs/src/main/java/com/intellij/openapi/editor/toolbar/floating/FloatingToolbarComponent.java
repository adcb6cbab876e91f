// Stand-in for the host platform.
package com.intellij.openapi.editor.toolbar.floating;

/** A toolbar floating over an editor, shown and hidden on request. */
public interface FloatingToolbarComponent {
  /** Shows the toolbar, fading in. */
  void scheduleShow();

  /** Hides the toolbar, fading out. */
  void scheduleHide();

  void hideImmediately();
}
