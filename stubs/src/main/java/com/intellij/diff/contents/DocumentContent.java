// Stand-in for the host platform: a diff content that is a document's text (none for an empty content).
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;

public interface DocumentContent extends DiffContent {
  Document getDocument();
}
