// Stand-in for the host platform: a console filter result shown as an inlay.
package com.intellij.execution.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;

/** Makes the renderer of the inlay a filter result puts at its place in the console. */
public interface InlayProvider {
  EditorCustomElementRenderer createInlayRenderer(Editor editor);
}
