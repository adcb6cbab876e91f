package com.intellij.database.util;

import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.vfs.DatabaseElementSourceVirtualFileImpl;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VfsUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Where the navigation to a database object goes: the object that owns its source, and the place of the object in it. */
public class DbTargetUtil {
  /** Kinds that have no source of their own: they are a part of their parent's source. */
  private static final Set<ObjectKind> PARTS = Set.of(ObjectKind.COLUMN, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.INDEX,
                                                      ObjectKind.CHECK, ObjectKind.DEFAULT, ObjectKind.ARGUMENT, ObjectKind.PERIOD,
                                                      ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.PARTITION);

  /**
   * Matches the model's objects of the kind that the name names: as written when it was quoted, else in any case
   * (the server folds an unquoted name).
   */
  public static @NotNull Condition<DasObject> matchObject(@NotNull String name, boolean quoted, @NotNull ObjectKind kind, @NotNull DasModel model) {
    return o -> o.getKind() == kind && (quoted ? o.getName().equals(name) : o.getName().equalsIgnoreCase(name));
  }

  /** The object whose source or data holds the element: the element itself, or its table (routine, type) for a part of one. */
  public static @NotNull DbElement adjustForNavigation(@NotNull DbElement element) {
    DbElement e = element;
    while (PARTS.contains(e.getKind()) && e.getParent() != null && !(e.getParent() instanceof DbDataSource)) {
      e = e.getParent();
    }
    return e;
  }

  /**
   * The source file of the object holding the element (see {@link #adjustForNavigation}); null for a data source.
   * While an action only updates ({@code forInvoke} false), a source that is being loaded counts as none.
   */
  public static @Nullable VirtualFile getContainingFile(@NotNull DbElement element, boolean forInvoke) {
    if (element instanceof DbDataSource) return null;
    DatabaseElementVirtualFileImpl file = DatabaseElementVirtualFileImpl.findFile(adjustForNavigation(element), true);
    if (!forInvoke && file instanceof DatabaseElementSourceVirtualFileImpl source && source.isBusy()) return null;
    return file;
  }

  /** The offset of the object's name in the text of the file (its first whole-word occurrence, quoted or not); 0 when it isn't there. */
  public static int calcTargetOffset(@NotNull Project project, @NotNull VirtualFile file, @NotNull DasObject object) {
    String text;
    try {
      text = file instanceof DatabaseElementSourceVirtualFileImpl source ? source.getContent() : VfsUtilCore.loadText(file);
    }
    catch (IOException e) {
      return 0;
    }
    Matcher m = Pattern.compile("(?<![\\w$])[\"`\\[]?" + Pattern.quote(object.getName()) + "(?![\\w$])", Pattern.CASE_INSENSITIVE).matcher(text);
    return m.find() ? m.start() : 0;
  }
}
