// Stand-in for the host platform: the document of a language injected into a host document (the stand-in has no injections).
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;

public interface DocumentWindow extends Document {
  Document getDelegate();

  int injectedToHost(int injectedOffset);

  int hostToInjected(int hostOffset);

  TextRange injectedToHost(TextRange injected);
}
