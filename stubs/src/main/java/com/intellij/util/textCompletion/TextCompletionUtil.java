// Stand-in for the host platform: helpers of text fields with completion.
package com.intellij.util.textCompletion;

import com.intellij.openapi.editor.ex.EditorEx;

public final class TextCompletionUtil {
  private TextCompletionUtil() {
  }

  /** Shows the completion shortcut in the field's placeholder. */
  public static void installCompletionHint(EditorEx editor) {
    if (editor.getPlaceholder() == null) editor.setPlaceholder("Ctrl+Space to complete");
  }
}
