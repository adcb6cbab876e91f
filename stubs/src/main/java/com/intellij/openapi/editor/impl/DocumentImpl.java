// Stand-in for the host platform: a document not bound to a file (text in memory).
package com.intellij.openapi.editor.impl;

import com.intellij.host.HostDocument;

public class DocumentImpl extends HostDocument {
  /** {@code forUseInNonAWTThread}: the document may be changed off the event thread (any document of this host may). */
  public DocumentImpl(CharSequence text, boolean forUseInNonAWTThread) {
    super(text);
  }
}
