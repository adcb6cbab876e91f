package com.intellij.database.editor;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the editors of database objects share with the core: the search path of an object's file. */
public class DatabaseEditorHelperCore {
  /** Set on a file whose search path changed: what was resolved in it against the old one is to be resolved again. */
  public static final Key<Boolean> RESET_SEARCH_PATH = Key.create("DatabaseEditorHelperCore.RESET_SEARCH_PATH");

  protected DatabaseEditorHelperCore() {
  }

  /** Whether a definition of the element can be made: it stands for an object of a model (which the script generator writes). */
  public static boolean isDefinitionAvailable(@NotNull com.intellij.database.psi.DbElement element) {
    return element.getDelegate() instanceof com.intellij.database.model.basic.BasicElement;
  }

  /**
   * The search path the source of a database object runs in: the schema (else the database) holding the object, or the
   * object itself when it is a namespace and {@code self} is set; null for a file of no database object.
   */
  public static @Nullable SearchPath dbSrcSearchPath(@NotNull Project project, @Nullable VirtualFile file, boolean self) {
    if (!(file instanceof DatabaseElementVirtualFileImpl f)) return null;
    ObjectPath path = f.getObjectPath();
    ObjectPath schema = path.findParent(ObjectKind.SCHEMA, !self);
    ObjectPath namespace = schema != null ? schema : path.findParent(ObjectKind.DATABASE, !self);
    return SearchPath.of(namespace);
  }
}
