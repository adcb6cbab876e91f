// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.concurrent.atomic.AtomicLong;

/** A highlighter of a markup model: its range moves with the edits before it and grows or shrinks with those inside it. */
public final class HostRangeHighlighter extends UserDataHolderBase implements RangeHighlighterEx {
  private static final AtomicLong ids = new AtomicLong();
  private final long id = ids.incrementAndGet();
  private final HostMarkupModel model;
  private final TextAttributesKey key;
  private final TextAttributes attributes;
  private final int layer;
  private final HighlighterTargetArea targetArea;
  private volatile int startOffset;
  private volatile int endOffset;
  private volatile boolean valid = true;
  private volatile Object errorStripeTooltip;
  private volatile CustomHighlighterRenderer customRenderer;

  HostRangeHighlighter(HostMarkupModel model, TextAttributesKey key, TextAttributes attributes, int startOffset, int endOffset,
                       int layer, HighlighterTargetArea targetArea) {
    this.model = model;
    this.key = key;
    this.attributes = attributes;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.layer = layer;
    this.targetArea = targetArea;
  }

  /** Follows a change that replaced oldLength characters at offset with newLength. */
  void documentChanged(int offset, int oldLength, int newLength) {
    int delta = newLength - oldLength;
    if (offset + oldLength <= startOffset && !(oldLength == 0 && offset == startOffset && startOffset == endOffset)) {
      startOffset += delta;
      endOffset += delta;
    }
    else if (offset < endOffset || offset == endOffset && oldLength == 0 && startOffset == endOffset) {
      if (offset < startOffset) startOffset = offset;
      endOffset = Math.max(startOffset, Math.max(offset + newLength, endOffset + delta));
    }
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public Document getDocument() {
    return model.getDocument();
  }

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  @Override
  public int getEndOffset() {
    return endOffset;
  }

  @Override
  public boolean isValid() {
    return valid;
  }

  @Override
  public void dispose() {
    if (!valid) return;
    valid = false;
    model.removeHighlighter(this);
  }

  @Override
  public TextAttributesKey getTextAttributesKey() {
    return key;
  }

  @Override
  public TextAttributes getTextAttributes() {
    return attributes;
  }

  @Override
  public int getLayer() {
    return layer;
  }

  @Override
  public HighlighterTargetArea getTargetArea() {
    return targetArea;
  }

  @Override
  public Object getErrorStripeTooltip() {
    return errorStripeTooltip;
  }

  @Override
  public void setErrorStripeTooltip(Object tooltip) {
    errorStripeTooltip = tooltip;
  }

  @Override
  public CustomHighlighterRenderer getCustomRenderer() {
    return customRenderer;
  }

  @Override
  public void setCustomRenderer(CustomHighlighterRenderer renderer) {
    customRenderer = renderer;
    model.changed();
  }

  @Override
  public String toString() {
    return "RangeHighlighter" + getTextRange() + (key == null ? "" : " " + key);
  }

  private volatile com.intellij.openapi.editor.markup.GutterIconRenderer gutterIconRenderer;

  @Override
  public com.intellij.openapi.editor.markup.GutterIconRenderer getGutterIconRenderer() {
    return gutterIconRenderer;
  }

  @Override
  public void setGutterIconRenderer(com.intellij.openapi.editor.markup.GutterIconRenderer renderer) {
    gutterIconRenderer = renderer;
  }
}
