// Stand-in for the host platform.
package com.intellij.execution.filters;

import java.util.List;

/** Finds links (file paths, stack frames) in a console line. */
public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  /** The links of the line, or null; entireLength is the console text length up to the line's end. */
  Result applyFilter(String line, int entireLength);

  /** One link: its offsets in the console text and what it opens. */
  class ResultItem {
    private final int highlightStartOffset;
    private final int highlightEndOffset;
    private final HyperlinkInfo hyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() {
      return highlightStartOffset;
    }

    public int getHighlightEndOffset() {
      return highlightEndOffset;
    }

    public HyperlinkInfo getHyperlinkInfo() {
      return hyperlinkInfo;
    }
  }

  /** The links found in a line. */
  class Result extends ResultItem {
    private final List<ResultItem> resultItems;

    public Result(List<? extends ResultItem> resultItems) {
      super(resultItems.isEmpty() ? 0 : resultItems.get(0).getHighlightStartOffset(), resultItems.isEmpty() ? 0 : resultItems.get(0).getHighlightEndOffset(),
            resultItems.isEmpty() ? null : resultItems.get(0).getHyperlinkInfo());
      this.resultItems = List.copyOf(resultItems);
    }

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      super(highlightStartOffset, highlightEndOffset, hyperlinkInfo);
      this.resultItems = List.of(new ResultItem(highlightStartOffset, highlightEndOffset, hyperlinkInfo));
    }

    public List<ResultItem> getResultItems() {
      return resultItems;
    }
  }
}
