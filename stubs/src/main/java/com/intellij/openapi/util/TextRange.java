// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A range of offsets in a text, start inclusive, end exclusive. */
public class TextRange implements Segment {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
  private final int startOffset;
  private final int endOffset;

  public TextRange(int startOffset, int endOffset) {
    if (startOffset > endOffset || startOffset < 0) throw new IllegalArgumentException("Invalid range [" + startOffset + "," + endOffset + ")");
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public static TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  public static TextRange create(Segment segment) {
    return new TextRange(segment.getStartOffset(), segment.getEndOffset());
  }

  public static TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  @Override
  public int getEndOffset() {
    return endOffset;
  }

  public int getLength() {
    return endOffset - startOffset;
  }

  public boolean isEmpty() {
    return startOffset >= endOffset;
  }

  public boolean contains(int offset) {
    return startOffset <= offset && offset < endOffset;
  }

  public boolean contains(TextRange range) {
    return startOffset <= range.startOffset && range.endOffset <= endOffset;
  }

  public boolean containsOffset(int offset) {
    return startOffset <= offset && offset <= endOffset;
  }

  public boolean intersects(TextRange range) {
    return startOffset <= range.endOffset && range.startOffset <= endOffset;
  }

  public TextRange shiftRight(int delta) {
    return new TextRange(startOffset + delta, endOffset + delta);
  }

  public TextRange shiftLeft(int delta) {
    return new TextRange(startOffset - delta, endOffset - delta);
  }

  /** The common part of the two ranges, or null when they do not meet. */
  public TextRange intersection(TextRange range) {
    if (!intersects(range)) return null;
    return new TextRange(Math.max(startOffset, range.startOffset), Math.min(endOffset, range.endOffset));
  }

  public String substring(String text) {
    return text.substring(startOffset, endOffset);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange r && r.startOffset == startOffset && r.endOffset == endOffset;
  }

  @Override
  public int hashCode() {
    return startOffset * 31 + endOffset;
  }

  @Override
  public String toString() {
    return "(" + startOffset + "," + endOffset + ")";
  }

  /** The smallest range containing both. */
  public TextRange union(TextRange range) {
    return new TextRange(Math.min(getStartOffset(), range.getStartOffset()), Math.max(getEndOffset(), range.getEndOffset()));
  }

  public CharSequence subSequence(CharSequence text) {
    return text.subSequence(getStartOffset(), getEndOffset());
  }

  public TextRange grown(int lengthDelta) {
    return new TextRange(getStartOffset(), getEndOffset() + lengthDelta);
  }

  public TextRange cutOut(TextRange subRange) {
    return new TextRange(getStartOffset() + subRange.getStartOffset(), Math.min(getEndOffset(), getStartOffset() + subRange.getEndOffset()));
  }

  public String replace(String original, String replacement) {
    return original.substring(0, getStartOffset()) + replacement + original.substring(getEndOffset());
  }

  public boolean containsRange(int startOffset, int endOffset) {
    return getStartOffset() <= startOffset && endOffset <= getEndOffset();
  }

  public boolean intersectsStrict(TextRange range) {
    return Math.max(getStartOffset(), range.getStartOffset()) < Math.min(getEndOffset(), range.getEndOffset());
  }

  public boolean equalsToRange(int startOffset, int endOffset) {
    return getStartOffset() == startOffset && getEndOffset() == endOffset;
  }
}
