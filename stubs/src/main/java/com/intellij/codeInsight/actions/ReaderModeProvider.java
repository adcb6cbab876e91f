// Stand-in for the host platform: the reader mode of editors (rendered docs, ligatures, no edits), per project.
package com.intellij.codeInsight.actions;

public interface ReaderModeProvider {
  enum ReaderMode {
    LIBRARIES_AND_READ_ONLY, LIBRARIES, READ_ONLY
  }
}
