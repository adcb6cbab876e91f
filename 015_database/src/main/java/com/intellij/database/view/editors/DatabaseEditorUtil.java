package com.intellij.database.view.editors;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** What the database editors open: the data of a table-like object, or the objects of a family. */
public class DatabaseEditorUtil {
  private static final Set<ObjectKind> TABLE_KINDS =
    Set.of(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.FOREIGN_TABLE, ObjectKind.VIRTUAL_TABLE);

  /** Whether the file stands for the rows of a table or view (not its source, not a family). */
  public static boolean isTableFile(@Nullable VirtualFile file) {
    return file instanceof DatabaseElementVirtualFileImpl f && !f.isSource() && f.getFamily() == null &&
           TABLE_KINDS.contains(f.getObjectPath().getKind());
  }

  /** Whether the file stands for the objects of one kind under an object (a family). */
  public static boolean isFamilyFile(@Nullable VirtualFile file) {
    return file instanceof DatabaseElementVirtualFileImpl f && f.getFamily() != null;
  }
}
