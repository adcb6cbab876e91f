package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Comparator;

/** How database objects are shown in the explorer and the dialogs. */
public final class DbPresentation extends DbPresentationCore {
  /** The text shown for an object without a name. */
  public static final String UNNAMED = "<unnamed>";
  /** Names in natural order: case aside, and numbers by their values ("t2" before "t10"). */
  public static final Comparator<String> NAMES_COMPARATOR = (a, b) -> StringUtil.naturalCompare(a, b);

  private DbPresentation() {
  }

  public static @Nullable Icon getIcon(@NotNull ObjectKind kind) {
    return DbPresentationCore.getIcon(kind);
  }

  /** The icon of objects of the kind in the database system. */
  public static @Nullable Icon getIcon(@NotNull Dbms dbms, @NotNull ObjectKind kind) {
    return kind == ObjectKind.ROOT ? dbms.getIcon() : getIcon(kind);
  }

  public static boolean isUnnamed(@Nullable DasObject object) {
    return object != null && object.getKind() != ObjectKind.ROOT && StringUtil.isEmpty(object.getName());
  }

  /** The arrow that points from an object to what it links to. */
  public static @NotNull String arrow() {
    return "\u2192";
  }
}
