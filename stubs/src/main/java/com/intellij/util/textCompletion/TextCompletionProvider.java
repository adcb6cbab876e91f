// Stand-in for the host platform: what completes the text typed into a field (the grid's cell editors take one; none asks it here).
package com.intellij.util.textCompletion;

public interface TextCompletionProvider {
}
