// Stand-in for the host platform: how a usage is shown: its text in pieces.
package com.intellij.usages;

import org.jetbrains.annotations.NotNull;

public interface UsagePresentation {
  TextChunk @NotNull [] getText();

  default @NotNull String getPlainText() {
    StringBuilder sb = new StringBuilder();
    for (TextChunk chunk : getText()) sb.append(chunk.getText());
    return sb.toString();
  }
}
