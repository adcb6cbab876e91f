// Stand-in for the host platform: a file editor provider with a weight among the file's editors.
package com.intellij.openapi.fileEditor;

public abstract class WeighedFileEditorProvider implements FileEditorProvider {
  public double getWeight() {
    return Double.MAX_VALUE;
  }
}
