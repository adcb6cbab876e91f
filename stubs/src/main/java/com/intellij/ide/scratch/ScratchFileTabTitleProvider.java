// Stand-in for the host platform: a scratch file's editor tab takes the name its root type gives it (registered as editorTabTitleProvider).
package com.intellij.ide.scratch;

import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class ScratchFileTabTitleProvider implements EditorTabTitleProvider {
  @Override
  public String getEditorTabTitle(Project project, VirtualFile file) {
    RootType rootType = ScratchFileService.findRootType(file);
    return rootType == null ? null : rootType.substituteName(project, file);
  }
}
