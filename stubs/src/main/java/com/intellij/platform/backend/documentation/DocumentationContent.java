// Stand-in for the host platform: the HTML of a documentation.
package com.intellij.platform.backend.documentation;

public interface DocumentationContent {
  String getHtml();

  static DocumentationContent content(String html) {
    return () -> html;
  }
}
