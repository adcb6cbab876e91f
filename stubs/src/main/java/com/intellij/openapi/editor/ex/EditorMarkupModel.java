// Stand-in for the host platform.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.ErrorStripeRenderer;
import com.intellij.openapi.editor.markup.MarkupModel;

/** The markup of one editor, with its error stripe. */
public interface EditorMarkupModel extends MarkupModel {
  void setErrorStripeVisible(boolean visible);

  boolean isErrorStripeVisible();

  void setErrorStripeRenderer(ErrorStripeRenderer renderer);

  ErrorStripeRenderer getErrorStripeRenderer();
}
