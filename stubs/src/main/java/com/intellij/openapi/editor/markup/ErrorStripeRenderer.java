// Stand-in for the host platform.
package com.intellij.openapi.editor.markup;

/** What an editor shows about its problems in its status corner. */
public interface ErrorStripeRenderer {
  /** The status text, or null for none. */
  String getStatusText();
}
