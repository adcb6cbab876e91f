// Stand-in for the host platform: what a link of a documentation does (registered as platform.backend.documentation.linkHandler).
package com.intellij.platform.backend.documentation;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface DocumentationLinkHandler {
  ExtensionPointName<DocumentationLinkHandler> EP_NAME = ExtensionPointName.create("com.intellij.platform.backend.documentation.linkHandler");

  /** What the link changes in the target's documentation shown; null when this handler doesn't handle it. */
  default ContentUpdater contentUpdater(DocumentationTarget target, String url) {
    return null;
  }
}
