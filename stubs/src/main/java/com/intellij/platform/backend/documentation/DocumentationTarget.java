// Stand-in for the host platform: something that has a documentation (quick doc).
package com.intellij.platform.backend.documentation;

import com.intellij.model.Pointer;
import com.intellij.platform.backend.presentation.TargetPresentation;

public interface DocumentationTarget {
  Pointer<? extends DocumentationTarget> createPointer();

  TargetPresentation computePresentation();

  default String computeDocumentationHint() {
    return null;
  }

  DocumentationResult computeDocumentation();
}
