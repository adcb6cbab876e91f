// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.ProblemGroup;
import com.intellij.openapi.util.TextRange;

import javax.swing.Icon;
import java.util.List;

public final class HighlightInfo {
  private HighlightInfo() {
    this(null, 0, 0, null, null, null, List.of(), false);
  }

  // A highlight of the daemon: its type, range, texts, problem group and fixes, and the highlighter that shows it.
  public final HighlightInfoType type;
  public final int startOffset;
  public final int endOffset;
  private final String description;
  private final String toolTip;
  private final ProblemGroup problemGroup;
  private final List<IntentionAction> fixes;
  private final boolean fileLevelAnnotation;
  private volatile com.intellij.openapi.editor.ex.RangeHighlighterEx highlighter;

  private HighlightInfo(HighlightInfoType type, int startOffset, int endOffset, String description, String toolTip,
                        ProblemGroup problemGroup, List<IntentionAction> fixes, boolean fileLevelAnnotation) {
    this.type = type;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.description = description;
    this.toolTip = toolTip;
    this.problemGroup = problemGroup;
    this.fixes = fixes;
    this.fileLevelAnnotation = fileLevelAnnotation;
  }

  public static Builder newHighlightInfo(HighlightInfoType type) {
    return new Builder(type);
  }

  public HighlightInfoType getType() {
    return type;
  }

  public com.intellij.lang.annotation.HighlightSeverity getSeverity() {
    return type.getSeverity();
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  /** Where the highlight starts now: its highlighter's start while that is valid. */
  public int getActualStartOffset() {
    com.intellij.openapi.editor.ex.RangeHighlighterEx h = highlighter;
    return h != null && h.isValid() ? h.getStartOffset() : startOffset;
  }

  public String getDescription() {
    return description;
  }

  public String getToolTip() {
    return toolTip;
  }

  public ProblemGroup getProblemGroup() {
    return problemGroup;
  }

  public List<IntentionAction> getFixes() {
    return fixes;
  }

  public boolean isFileLevelAnnotation() {
    return fileLevelAnnotation;
  }

  public com.intellij.openapi.editor.ex.RangeHighlighterEx getHighlighter() {
    return highlighter;
  }

  public void setHighlighter(com.intellij.openapi.editor.ex.RangeHighlighterEx highlighter) {
    this.highlighter = highlighter;
  }

  @Override
  public String toString() {
    return "HighlightInfo(" + getSeverity() + " " + startOffset + ".." + endOffset + ": " + description + ")";
  }

  public static final class Builder {
    private final HighlightInfoType type;
    private int startOffset;
    private int endOffset;
    private String description;
    private String toolTip;
    private ProblemGroup problemGroup;
    private boolean fileLevelAnnotation;
    private final List<IntentionAction> fixes = new java.util.ArrayList<>();

    private Builder(HighlightInfoType type) {
      this.type = type;
    }

    public Builder range(int startOffset, int endOffset) {
      this.startOffset = startOffset;
      this.endOffset = endOffset;
      return this;
    }

    public Builder range(TextRange range) {
      return range(range.getStartOffset(), range.getEndOffset());
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    /** The tooltip, with HTML special characters escaped. */
    public Builder escapedToolTip(String toolTip) {
      this.toolTip = "<html>" + toolTip.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</html>";
      return this;
    }

    public Builder descriptionAndTooltip(String text) {
      return description(text).escapedToolTip(text);
    }

    public Builder problemGroup(ProblemGroup problemGroup) {
      this.problemGroup = problemGroup;
      return this;
    }

    public Builder fileLevelAnnotation() {
      fileLevelAnnotation = true;
      return this;
    }

    public Builder registerFix(IntentionAction action, List<? extends IntentionAction> options, String displayName,
                               TextRange fixRange, Object key) {
      fixes.add(action);
      return this;
    }

    /** The highlight, or null when its range is not set right. */
    public HighlightInfo create() {
      if (startOffset < 0 || startOffset > endOffset) return null;
      return new HighlightInfo(type, startOffset, endOffset, description, toolTip, problemGroup, List.copyOf(fixes), fileLevelAnnotation);
    }

    /** The highlight, which must be made (a range that is wrong is an error). */
    public HighlightInfo createUnconditionally() {
      HighlightInfo info = create();
      if (info == null) throw new IllegalStateException("Bad range " + startOffset + "-" + endOffset);
      return info;
    }
  }

  /** An intention offered in the menu, with what the menu shows beside it (the stand-in keeps only the action). */
  public static class IntentionActionDescriptor {
    private final IntentionAction action;

    public IntentionActionDescriptor(IntentionAction action, List<? extends IntentionAction> options, String displayName, Icon icon,
                                     Object key, ProblemGroup problemGroup, Object severity, TextRange fixRange) {
      this.action = action;
    }

    public IntentionAction getAction() {
      return action;
    }
  }
}
