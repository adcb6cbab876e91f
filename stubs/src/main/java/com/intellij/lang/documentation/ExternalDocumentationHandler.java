// Stand-in for the host platform: a documentation provider that answers the links of its documentation itself.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

public interface ExternalDocumentationHandler {
  /** Whether the provider opens the element's external documentation itself. */
  boolean canHandleExternal(PsiElement element, PsiElement originalElement);

  /** Whether a click on the link is answered by fetchExternalDocumentation. */
  boolean canFetchDocumentationLink(String link);

  /** The documentation's new HTML once the link is clicked. */
  String fetchExternalDocumentation(String link, PsiElement element);

  /** A reference to scroll to in the new documentation (null: its top). */
  default String extractRefFromLink(String link) {
    return null;
  }
}
