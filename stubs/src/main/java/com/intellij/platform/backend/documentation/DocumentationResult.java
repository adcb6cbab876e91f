// Stand-in for the host platform: a computed documentation.
package com.intellij.platform.backend.documentation;

public interface DocumentationResult {
  /** A documentation's content. */
  interface Documentation extends DocumentationResult {
    DocumentationContent content();

    default String getHtml() {
      return content().getHtml();
    }
  }

  static Documentation documentation(String html) {
    DocumentationContent content = DocumentationContent.content(html);
    return () -> content;
  }

  static DocumentationResult documentation(Documentation documentation) {
    return documentation;
  }
}
