/*
 * Supplies the DB_EDITOR_OBJECT data key from the UI snapshot: when a project is present and the
 * current file is a database virtual file, it resolves that file's database element, otherwise the
 * key yields null.
 */
package com.intellij.database;

import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataMap;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DataSnapshot;
import com.intellij.openapi.actionSystem.UiDataRule;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public final class DbEditorObjectRule implements UiDataRule {

  @Override
  public void uiDataSnapshot(@NotNull DataSink sink, @NotNull DataSnapshot snapshot) {
    // lazyValue defers the lookup until the key is actually requested, so findElement is not run
    // for every snapshot.
    sink.lazyValue(DatabaseDataKeysCore.DB_EDITOR_OBJECT, (DataMap dataProvider) -> {
      VirtualFile vFile = dataProvider.get(CommonDataKeys.VIRTUAL_FILE);
      Project project = dataProvider.get(CommonDataKeys.PROJECT);
      // Both a project and a database virtual file are required; missing either gives null rather
      // than an element.
      if (project != null && DbImplUtil.isDatabaseVirtualFile(vFile)) {
        DbElement element = DbImplUtilCore.findElement(project, vFile);
        return element;
      }
      return null;
    });
  }
}
