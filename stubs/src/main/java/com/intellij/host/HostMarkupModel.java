// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorMarkupModel;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.markup.ErrorStripeRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Highlighters of a document (for one editor, or for every editor of the document); tells its listeners of each change. */
public final class HostMarkupModel implements MarkupModelEx, EditorMarkupModel {
  private final Document document;
  private final List<HostRangeHighlighter> highlighters = new CopyOnWriteArrayList<>();
  private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
  private volatile boolean errorStripeVisible;
  private volatile ErrorStripeRenderer errorStripeRenderer;

  public HostMarkupModel(Document document) {
    this.document = document;
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(DocumentEvent event) {
        for (HostRangeHighlighter h : highlighters) h.documentChanged(event.getOffset(), event.getOldLength(), event.getNewLength());
        changed();
      }
    });
  }

  /** Runs the listener after every change of the highlighters or the status. */
  public void addChangeListener(Runnable listener) {
    changeListeners.add(listener);
  }

  void changed() {
    for (Runnable r : changeListeners) r.run();
  }

  @Override
  public Document getDocument() {
    return document;
  }

  @Override
  public RangeHighlighter addRangeHighlighter(TextAttributesKey key, int startOffset, int endOffset, int layer, HighlighterTargetArea targetArea) {
    return add(key, null, startOffset, endOffset, layer, targetArea);
  }

  @Override
  public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea) {
    return add(null, textAttributes, startOffset, endOffset, layer, targetArea);
  }

  @Override
  public RangeHighlighterEx addRangeHighlighterAndChangeAttributes(TextAttributesKey key, int startOffset, int endOffset, int layer,
                                                                   HighlighterTargetArea targetArea, boolean isPersistent,
                                                                   Consumer<? super RangeHighlighterEx> changeAttributesAction) {
    HostRangeHighlighter h = add(key, null, startOffset, endOffset, layer, targetArea);
    if (changeAttributesAction != null) changeAttributesAction.accept(h);
    return h;
  }

  private final java.util.List<com.intellij.openapi.editor.impl.event.MarkupModelListener> markupListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  @Override
  public void addMarkupModelListener(com.intellij.openapi.Disposable parentDisposable, com.intellij.openapi.editor.impl.event.MarkupModelListener listener) {
    markupListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> markupListeners.remove(listener));
  }

  private HostRangeHighlighter add(TextAttributesKey key, TextAttributes attributes, int startOffset, int endOffset, int layer,
                                   HighlighterTargetArea targetArea) {
    int length = document.getTextLength();
    if (startOffset < 0 || endOffset > length || startOffset > endOffset) {
      throw new IllegalArgumentException("range " + startOffset + ".." + endOffset + " in a text of " + length);
    }
    HostRangeHighlighter h = new HostRangeHighlighter(this, key, attributes, startOffset, endOffset, layer, targetArea);
    highlighters.add(h);
    changed();
    for (com.intellij.openapi.editor.impl.event.MarkupModelListener l : markupListeners) l.afterAdded(h);
    return h;
  }

  @Override
  public RangeHighlighter[] getAllHighlighters() {
    return highlighters.toArray(RangeHighlighter[]::new);
  }

  @Override
  public void removeHighlighter(RangeHighlighter highlighter) {
    if (highlighter instanceof HostRangeHighlighter h) {
      for (com.intellij.openapi.editor.impl.event.MarkupModelListener l : markupListeners) l.beforeRemoved(h);
    }
    if (highlighters.remove(highlighter)) {
      highlighter.dispose();
      changed();
      if (highlighter instanceof HostRangeHighlighter h) {
        for (com.intellij.openapi.editor.impl.event.MarkupModelListener l : markupListeners) l.afterRemoved(h);
      }
    }
  }

  @Override
  public void removeAllHighlighters() {
    for (HostRangeHighlighter h : highlighters) removeHighlighter(h);
  }

  @Override
  public void setErrorStripeVisible(boolean visible) {
    errorStripeVisible = visible;
  }

  @Override
  public boolean isErrorStripeVisible() {
    return errorStripeVisible;
  }

  @Override
  public void setErrorStripeRenderer(ErrorStripeRenderer renderer) {
    errorStripeRenderer = renderer;
    changed();
  }

  @Override
  public ErrorStripeRenderer getErrorStripeRenderer() {
    return errorStripeRenderer;
  }
}
