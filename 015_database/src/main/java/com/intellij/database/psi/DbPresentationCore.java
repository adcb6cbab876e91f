package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.icons.AllIcons;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;
import icons.DatabaseIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Map;

/** How database objects are shown: the names of their kinds, their icons and the order of their kinds. */
public class DbPresentationCore {
  private static final Map<ObjectKind, Icon> ICONS = Map.ofEntries(
    Map.entry(ObjectKind.DATABASE, AllIcons.Nodes.DataSchema),
    Map.entry(ObjectKind.SCHEMA, AllIcons.Nodes.DataSchema),
    Map.entry(ObjectKind.TABLE, DatabaseIcons.Table),
    Map.entry(ObjectKind.VIEW, DatabaseIcons.Table),
    Map.entry(ObjectKind.COLUMN, DatabaseIcons.Col),
    Map.entry(ObjectKind.KEY, DatabaseIcons.GoldKey),
    Map.entry(ObjectKind.FOREIGN_KEY, DatabaseIcons.GoldKey),
    Map.entry(ObjectKind.ROUTINE, DatabaseIcons.FunctionRun),
    Map.entry(ObjectKind.SYNONYM, DatabaseIcons.Synonym));

  protected DbPresentationCore() {
  }

  /** The text attributes of the explorer's hints. */
  public static final class Attributes {
    public static final SimpleTextAttributes INFO_ATTRS = SimpleTextAttributes.GRAYED_ATTRIBUTES;
    public static final SimpleTextAttributes BOLD_INFO_ATTRS =
      new SimpleTextAttributes(SimpleTextAttributes.STYLE_BOLD, JBColor.GRAY);

    private Attributes() {
    }
  }

  /** The name of the kind of objects in the database system's words. */
  public static @NotNull String getPresentableName(@NotNull ObjectKind kind, @NotNull Dbms dbms) {
    return kind.getPresentableName();
  }

  /** The name of the kind for so many objects ("1 table", "3 tables"). */
  public static @NotNull String getPresentableName(@NotNull ObjectKind kind, @NotNull Dbms dbms, int count) {
    return count == 1 ? kind.getPresentableName() : kind.getPluralPresentableName();
  }

  /** The element's name; qualified: with the names of the objects above it (not the data source), dot-separated. */
  public static @NotNull String getPresentableName(@NotNull DasObject element, boolean qualified) {
    if (!qualified || element instanceof DbDataSource) return element.getName();
    StringBuilder sb = new StringBuilder(element.getName());
    for (DasObject p = element.getDasParent(); p != null && !(p instanceof DbDataSource) && p.getKind() != ObjectKind.ROOT; p = p.getDasParent()) {
      sb.insert(0, p.getName() + ".");
    }
    return sb.toString();
  }

  public static @Nullable Icon getIcon(@NotNull ObjectKind kind) {
    return ICONS.get(kind);
  }

  public static @Nullable Icon getIcon(@Nullable BasicElement element) {
    return element == null ? null : getIcon(element.getKind());
  }

  /** The icon of the object's kind. */
  public static @Nullable Icon getIcon(@Nullable DasObject object) {
    return object == null ? null : getIcon(object.getKind());
  }

  /** Where objects of the kind go among the children of an object; the offset orders kinds that share a place. */
  public static int getWeight(@NotNull ObjectKind kind, int offset) {
    return kind.getOrder() * 10 + offset;
  }

  /** Where the element goes among the children of its parent: by its kind's weight when byKind, else unordered (0). */
  public static int getWeight(@NotNull DasObject element, boolean byKind) {
    return byKind ? getWeight(element.getKind(), 0) : 0;
  }
}
