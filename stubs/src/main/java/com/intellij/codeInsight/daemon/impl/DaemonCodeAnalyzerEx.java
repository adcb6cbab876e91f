// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentMarkupModel;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;

/** The daemon's highlights: the highlighters of a document's markup that carry a HighlightInfo. */
public final class DaemonCodeAnalyzerEx {
  private DaemonCodeAnalyzerEx() {}

  /** Hands each highlight of at least the severity (any, when null) that touches the range to the processor, until it says stop. */
  public static boolean processHighlights(Document document, Project project, HighlightSeverity minSeverity, int startOffset,
                                          int endOffset, Processor<? super HighlightInfo> processor) {
    MarkupModel model = DocumentMarkupModel.forDocument(document, project, true);
    for (RangeHighlighter h : model.getAllHighlighters()) {
      if (!(h.getErrorStripeTooltip() instanceof HighlightInfo info) || !h.isValid()) continue;
      if (minSeverity != null && info.getSeverity().compareTo(minSeverity) < 0) continue;
      if (h.getEndOffset() < startOffset || h.getStartOffset() > endOffset) continue;
      if (!processor.process(info)) return false;
    }
    return true;
  }

  private static final DaemonCodeAnalyzerEx INSTANCE = new DaemonCodeAnalyzerEx();

  public static DaemonCodeAnalyzerEx getInstanceEx(Project project) {
    return INSTANCE;
  }

  /** Highlights the file again. */
  public void restart(com.intellij.psi.PsiFile file, Object reason) {
    com.intellij.codeInsight.daemon.DaemonCodeAnalyzer.getInstance(file.getProject()).restart(file, reason);
  }
}
