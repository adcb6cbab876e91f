// Stand-in for the host platform.
package com.intellij.openapi.editor;

import java.util.List;

public interface InlayModel {
  <T extends EditorCustomElementRenderer> Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText, T renderer);

  <T extends EditorCustomElementRenderer> Inlay<T> addAfterLineEndElement(int offset, boolean relatesToPrecedingText, T renderer);

  List<Inlay<?>> getInlineElementsInRange(int startOffset, int endOffset);

  List<Inlay<?>> getAfterLineEndElementsInRange(int startOffset, int endOffset);
}
