// Stand-in for the host platform.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorProvider;

/** The registered file editor providers (extension point com.intellij.fileEditorProvider). */
public final class FileEditorProviderManager {
  private static final FileEditorProviderManager INSTANCE = new FileEditorProviderManager();

  public static FileEditorProviderManager getInstance() {
    return INSTANCE;
  }

  /** The registered provider of that editor type id, or null. */
  public FileEditorProvider getProvider(String editorTypeId) {
    for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
      if (editorTypeId.equals(provider.getEditorTypeId())) return provider;
    }
    return null;
  }
}
