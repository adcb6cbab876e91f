// Stand-in for the host platform: a computed documentation.
package com.intellij.platform.backend.documentation;

public interface DocumentationResult {
  /** A documentation's content. */
  interface Documentation extends DocumentationResult {
    DocumentationContent content();

    default String getHtml() {
      return content().getHtml();
    }

    /** The documentation whose content is replaced by each content the flow gives, collected by the one showing it. */
    default Documentation updates(kotlinx.coroutines.flow.Flow<? extends DocumentationContent> updates) {
      return new UpdatingDocumentation(content(), updates);
    }
  }

  /** A documentation shown at once whose content the flow's contents replace. */
  record UpdatingDocumentation(DocumentationContent content, kotlinx.coroutines.flow.Flow<? extends DocumentationContent> updateFlow) implements Documentation {
  }

  static Documentation documentation(String html) {
    DocumentationContent content = DocumentationContent.content(html);
    return () -> content;
  }

  static DocumentationResult documentation(Documentation documentation) {
    return documentation;
  }
}
