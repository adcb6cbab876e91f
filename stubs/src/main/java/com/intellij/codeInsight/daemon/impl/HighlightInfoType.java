// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

/** The kind of a highlight: its severity and its colors. */
public interface HighlightInfoType {
  HighlightInfoType ERROR = new HighlightInfoTypeImpl(HighlightSeverity.ERROR, CodeInsightColors.ERRORS_ATTRIBUTES);
  HighlightInfoType WARNING = new HighlightInfoTypeImpl(HighlightSeverity.WARNING, CodeInsightColors.WARNINGS_ATTRIBUTES);
  HighlightInfoType WEAK_WARNING = new HighlightInfoTypeImpl(HighlightSeverity.WEAK_WARNING, CodeInsightColors.WEAK_WARNING_ATTRIBUTES);
  HighlightInfoType INFORMATION = new HighlightInfoTypeImpl(HighlightSeverity.INFORMATION, CodeInsightColors.INFORMATION_ATTRIBUTES);

  HighlightSeverity getSeverity();

  TextAttributesKey getAttributesKey();

  record HighlightInfoTypeImpl(HighlightSeverity severity, TextAttributesKey attributesKey) implements HighlightInfoType {
    @Override
    public HighlightSeverity getSeverity() {
      return severity;
    }

    @Override
    public TextAttributesKey getAttributesKey() {
      return attributesKey;
    }
  }
}
